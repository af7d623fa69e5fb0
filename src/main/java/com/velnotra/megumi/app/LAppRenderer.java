/*
 * A GLSurfaceView renderer that draws, under the manager's view matrix, a background chosen by
 * mSituation, then any playing effect videos, then the Live2D model on top. On surface creation it
 * loads the background textures and prepares the two effect players. On surface change it lets the
 * manager size the view and request the first model, rebuilds the backgrounds when DataManager's
 * mbIsMainBGChange flag is set, and sets an orthographic projection from the view's screen
 * rectangle. Each frame calls the manager's update first, so a pending model reload runs before
 * drawing.
 */
package com.velnotra.megumi.app;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.velnotra.common.BitmapUtil;
import com.velnotra.event.EffectMovieSurfacePlayer;
import com.velnotra.megumi.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.live2d.framework.L2DViewMatrix;
import jp.live2d.utils.android.OffscreenImage;
import jp.live2d.utils.android.SimpleImage;

// Live2D 描画用レンダラ
public class LAppRenderer implements GLSurfaceView.Renderer
{
    /**
     * These scale factors turn tilt into background offset: accelX 1.0 moves the NORMAL background
     * 0.15 units, and the RESTAURANT background moves half that.
     */
    private final static float ACCEL_SCALE_X=0.15f;
    private final static float ACCEL_SCALE_Y=0.10f;
    /**
     * Chooses which background onDrawFrame draws; NORMAL by default.
     */
    LAppView.Situation mSituation = LAppView.Situation.NORMAL;

    private float accelX=0;
    private float accelY=0;

    private LAppLive2DManager delegate ;


    /**
     * This is false until setVisible is called, so the model is not drawn before the manager's
     * onResume sets it.
     */
    private boolean mIsModelVisible;

    LAppRenderer( LAppLive2DManager live2DMgr )
    {
        delegate = live2DMgr ;
        // The effect players are created here, but their GL setup waits for onSurfaceCreated.
        mUpEffect = new EffectMovieSurfacePlayer(EffectMovieSurfacePlayer.Kind.Lovely,0.9f,null);
        mDownEffect = new EffectMovieSurfacePlayer(EffectMovieSurfacePlayer.Kind.ComeDown,0.9f,null);
    }

    public EffectMovieSurfacePlayer getUpEffect() {
        return mUpEffect;
    }
    public EffectMovieSurfacePlayer getDownEffect() {
        return mDownEffect;
    }

    private EffectMovieSurfacePlayer mUpEffect;
    private EffectMovieSurfacePlayer mDownEffect;


    // サーフェイスが作成された時
    public void onSurfaceCreated(GL10 gl,EGLConfig config )
    {
        setupBGs(gl);

        mUpEffect.glOnSurfaceCreated(gl);
        mDownEffect.glOnSurfaceCreated(gl);
        // Registers this renderer in a static field of EffectMovieSurfacePlayer.
        EffectMovieSurfacePlayer.setLive2DRenderer(this);
    }

    // サーフェイスが変化した時
    public void onSurfaceChanged(GL10 gl, int width, int height )
    {
        // The manager runs first so setupView has sized the view matrix before its screen
        // rectangle is read below.
        delegate.onSurfaceChanged( gl ,width ,height);

        //背景の再度セットアップ
        if(MyApplication.getDataManager().mbIsMainBGChange) {
            reloadBackground(gl);
            // The flag is cleared after the rebuild, so each change reloads the backgrounds only
            // once.
            MyApplication.getDataManager().mbIsMainBGChange = false;
        }

        // View platformに合わせたViewMatrixの設定
        gl.glViewport(0, 0, width, height);

        //拡大率の計算
        gl.glMatrixMode( GL10.GL_PROJECTION ) ;
        gl.glLoadIdentity();

        L2DViewMatrix viewMatrix = delegate.getViewMatrix();

        //拡大率の設定、スクリーンの矩形の設定
        gl.glOrthof(
                viewMatrix.getScreenLeft(),
                viewMatrix.getScreenRight(),
                viewMatrix.getScreenBottom(),
                viewMatrix.getScreenTop(),
                0.5f, -0.5f
        ) ;

        gl.glMatrixMode( GL10.GL_MODELVIEW ) ;
        gl.glLoadIdentity() ;

        //周囲色の設定
        gl.glClearColor( 0,0,0,0) ;

        // The offscreen frame buffer is created at the new surface size.
        OffscreenImage.createFrameBuffer(gl, width, height, 0);

        mUpEffect.glOnSurfaceChanged(gl);
        mDownEffect.glOnSurfaceChanged(gl);
    }

    private SimpleImage bg;
    private SimpleImage bg_sub;
    private SimpleImage bg_sleep_back;

    // 毎フレームごとのライブドローコール
    public void onDrawFrame(GL10 gl)
    {
        // 画面クリア
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        // update runs before anything is drawn, so a pending model swap finishes on this thread
        // first.
        delegate.update(gl);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_CULL_FACE);

        gl.glEnable(GL10.GL_BLEND);
        // ONE with ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexParameterx(
                GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterx(
                GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_T,
                GL10.GL_CLAMP_TO_EDGE);

        //初期化
        gl.glColor4f(1, 1, 1, 1);

        //拡大率設定

        gl.glPushMatrix();
        L2DViewMatrix viewMatrix = delegate.getViewMatrix();

        // The view matrix applies to everything drawn until the final glPopMatrix at the end of
        // the frame.
        gl.glMultMatrixf(viewMatrix.getArray(), 0);

        //画像描画

        switch (mSituation) {

            case NORMAL: {
                if (bg != null) {


                    gl.glPushMatrix();
                    // X is negated and Y is not. For example, accelX 2 and accelY 1 translate the
                    // quad by (-0.3, 0.1).
                    gl.glTranslatef(-accelX * ACCEL_SCALE_X,
                            accelY * ACCEL_SCALE_Y,
                            0f);

                    bg.draw(gl);
                    gl.glPopMatrix();
                }
                break;
            }

            case RESTAURANT:{
                if (bg_sub != null) {

                    gl.glPushMatrix();
                    gl.glTranslatef(-accelX * ACCEL_SCALE_X / 2,
                            accelY * ACCEL_SCALE_Y / 2,
                            0f);

                    bg_sub.draw(gl);
                    gl.glPopMatrix();
                }
                break;
            }

            // The sleep background is drawn without any tilt offset.
            case SLEEP:{
                if (bg_sleep_back != null) {

                    gl.glPushMatrix();

                    bg_sleep_back.draw(gl);
                    gl.glPopMatrix();
                }
                break;
            }
        }

        // Effects are drawn after the background and before the model, so the model appears on top
        // of them.
        if(mUpEffect.isPlaying())
        {
            mUpEffect.glOnDrawFrame(gl);
        }

        if(mDownEffect.isPlaying())
        {
            mDownEffect.glOnDrawFrame(gl);
        }

        LAppModel model = delegate.getModel();

        // The model is skipped while it is uninitialized or updating, and whenever visibility is
        // off.
        if( model.isInitialized() && !model.isUpdating() && mIsModelVisible){

            model.update();
            model.draw( gl );

        }

        //拡大率を戻す
        gl.glPopMatrix();
    }

    /**
     * z is ignored; the stored values are read by the next onDrawFrame.
     */
    void setAccel( float x, float y, float z )
    {

        this.accelX =  x ;
        this.accelY =  y ;

    }

    public void setVisible(boolean visible) {
        this.mIsModelVisible = visible;
    }

    //======================================
    //背景に関する処理
    //======================================
    private void setupBGs(GL10 gl)
    {
        // The flag_set_user_bg setting chooses a user image in the app's files directory over the
        // bundled asset for the main background.
        boolean userPic = MyApplication.getDataManager().settingFlagInfo().getFlag("flag_set_user_bg");
        // The old textures are deleted before new ones load, so repeated setups do not stack
        // textures.
        releaseBackgrounds(gl);
        MyApplication app = MyApplication.getInstance();
        File sleepBackFile = findSleepBackgroundFile();
        // 背景の読み込み
        bg      = setupBackground(gl, "image/kousaten_edited.jpg", Bitmap.Config.ARGB_8888,
                userPic, app.getFilesDir().getAbsolutePath() + "/" + app.getString(R.string.main_user_bg));
        bg_sub      = setupBackground(gl, "image/famires.jpg", Bitmap.Config.ARGB_8888);
        // Uses megumi.jpg from the public Pictures folder when that file exists, and white.png
        // from assets otherwise.
        bg_sleep_back = setupBackground(gl, "image/white.png", Bitmap.Config.ARGB_8888,
                sleepBackFile.exists(), sleepBackFile.getAbsolutePath());
    }
    private File findSleepBackgroundFile() {
        String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath();

        return new File(folderPath, SLEEP_BACKGROUND_NAME);
    }
    /**
     * Before aspect stretching, the background quad is 3.3 wide and 3.2 tall in view units,
     * centred at x 0 and y about 0.15.
     */
    private static final float BG_IMAGE_H    = 3.2f ;
    private static final float BG_IMAGE_W    = 3.3f ;
    private static final float BG_IMAGE_X    = 0.0f ;
    private static final float BG_IMAGE_Y    = 0.14999998f ;
    private static final String SLEEP_BACKGROUND_NAME = "megumi.jpg";
    /**
     * This overload always loads the bundled asset.
     */
    private SimpleImage setupBackground(GL10 gl,String systemPicName,Bitmap.Config cfg){
        return setupBackground(gl,systemPicName,cfg,false,"");
    }
    /**
     * The texture loads at 512 by 512, while the real image size is read separately to keep the
     * aspect ratio. Returns null when the asset cannot be opened; the user-file branch has no
     * catch.
     */
    @Nullable
    private SimpleImage setupBackground(GL10 gl,String systemPicName,Bitmap.Config cfg,boolean userPic,String userPath) {

        SimpleImage result;
        int width;
        int height;

        MyApplication app = MyApplication.getInstance();

        if(userPic){// 自前のユーザー背景を使う
            result  = new SimpleImage(gl,userPath,512,512,cfg);

            int[] wh = BitmapUtil.getBitmapMetrics(userPath);
            width = wh[0];
            height = wh[1];
        }
        else{// システムデフォルトの背景
            try {
                AssetManager am = app.getAssets();
                result      = new SimpleImage(gl, am,systemPicName, 512, 512, cfg);

                InputStream in = app.getAssets().open(systemPicName);
                int[] wh = BitmapUtil.getBitmapMetrics(in);
                width = wh[0];
                height = wh[1];
                in.close();

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }

        float imageW    = 1.0f * BG_IMAGE_W;
        float imageH    = 1.0f * BG_IMAGE_H;
        float imageX    = BG_IMAGE_X;
        float imageY    = 1.0f * BG_IMAGE_Y;

        float ratioX    = 1.0f;
        float ratioY    = 1.0f;

        // The longer side is stretched by the aspect ratio. For example, a 1024 by 768 image gives
        // ratioX 1.333, a width of 4.4 (l -2.2, r 2.2) and a height of 3.2 (b -1.45, t 1.75). A
        // square image keeps the 3.3 by 3.2 size.
        if(width > height ){
            ratioX = (float)width / height;
        }
        else{
            ratioY = (float)height / width;
        }

        float l=imageX-ratioX*imageW*0.5f;
        float r=imageX+ratioX*imageW*0.5f;
        float b=imageY-ratioY*imageH*0.5f;
        float t=imageY+ratioY*imageH*0.5f;

        result.setDrawRect(l,r,b,t);
        // The whole texture maps onto the quad.
        result.setUVRect(0,1,0,1);

        return result;
    }
    private void releaseBackgrounds(GL10 gl  )
    {
        // 背景の解放
        if( bg != null )
        {
            bg.delete(gl);
            bg      = null ;
        }
        if( bg_sub != null )
        {
            bg_sub.delete(gl);
            bg_sub      = null ;
        }
        if( bg_sleep_back != null )
        {
            bg_sleep_back.delete(gl);
            bg_sleep_back      = null ;
        }
    }

    /**
     * Rebuilds all three backgrounds, not just the main one.
     */
    private void reloadBackground(GL10 gl )
    {
        setupBGs(gl);
    }



};
