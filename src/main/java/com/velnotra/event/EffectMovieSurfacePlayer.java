/*
 * Plays a raw-resource movie chosen by Kind through a MediaPlayer into a SurfaceTexture bound to a
 * GL external-OES texture, and draws it as a textured quad whose alpha fades in and out by elapsed
 * time. The constructor builds an already prepared player; glOnSurfaceCreated and
 * glOnSurfaceChanged build the texture and Surface and attach them to the player; start plays at
 * once or re-prepares first; glOnDrawFrame latches each new frame and draws it while playing. A
 * callback posted when the player is created reports completion after the Kind's length. A static
 * helper forwards two kinds to effects on a weakly held Live2D renderer.
 */
package com.velnotra.event;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.velnotra.megumi.R;
import com.velnotra.megumi.app.LAppRenderer;
import com.velnotra.megumi.app.MyApplication;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.live2d.utils.android.BufferUtil;

public class EffectMovieSurfacePlayer {
    /**
     * Applied to both channels of every player createPlayer builds.
     */
    private static final float MOVIE_SOUND_VOLUME = 0.33f;
    /**
     * If setLive2DRenderer never ran or the renderer was collected, playLive2DEffect only logs an
     * error.
     */
    private static WeakReference<LAppRenderer> sLive2DRenderer;
    private static final String TAG = EffectMovieSurfacePlayer.class.getSimpleName();

    @NonNull private final Kind mKind;
    private final float mMaxAlpha;
    @Nullable private OnMovieCompletionListener mMovieCompletionListener;
    /**
     * Texture the SurfaceTexture feeds; 0 means glGenTextures gave none.
     */
    private int mTextureId;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private FloatBuffer mUvBuffer;
    private FloatBuffer mVertexBuffer;
    private ShortBuffer mIndexBuffer;
    /**
     * Filled each frame by getTransformMatrix and loaded as the current GL matrix.
     */
    private float[] mMatrix = new float[16];
    /**
     * Wall-clock milliseconds of the last start; calcCurrentAlpha measures the fade from it.
     */
    private long mStartedTime;
    private MediaPlayer mMediaPlayer;
    /**
     * True when the player is prepared at position 0, so start can begin playback at once.
     */
    private boolean mIsMovieCued;
    private boolean mIsPlayerError;
    /**
     * Set by start when a prepare is needed; onPrepared consumes it.
     */
    private boolean mRequestedToPlayOnPrepared;

    private final MediaPlayer.OnPreparedListener mPlayerPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Every prepare rewinds, so a replay always starts from the beginning.
            mMediaPlayer.seekTo(0);
            if (mRequestedToPlayOnPrepared) {
                mRequestedToPlayOnPrepared = false;
                mIsMovieCued = false;
                mMediaPlayer.start();

                mStartedTime = System.currentTimeMillis();
            }
            else {
                mIsMovieCued = true;
            }
        }
    };

    /**
     * Posted by createPlayer with a MOVIE_LENGTH delay, so it fires that many milliseconds after
     * the player was made, not after start and not when playback actually ends.
     */
    private final Runnable mMovieLengthElapsedListener = new Runnable() {
        @Override
        public void run() {
            if (mMovieCompletionListener != null) {
                mMovieCompletionListener.onMovieCompletion(mKind);
            }
        }
    };

    private final MediaPlayer.OnErrorListener mPlayerErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            mIsPlayerError = true;
            Log.e(TAG, "MediaPlayer error: what = " + what + ", extra = " + extra, null);
            // Returning true keeps MediaPlayer from going on to a completion callback; the next
            // start rebuilds the player.
            return true;    //handled
        }
    };

    public EffectMovieSurfacePlayer(@NonNull Kind kind, float maxAlpha, @Nullable OnMovieCompletionListener movieCompletionListener) {
        mKind = kind;
        mMaxAlpha = maxAlpha;
        mMovieCompletionListener = movieCompletionListener;

        createPlayer();
    }

    /**
     * gl10 is used to delete the texture. A length callback still pending afterwards finds no
     * listener and does nothing.
     */
    public void tearDown(GL10 gl10) {
        deleteTexture(gl10);
        releasePlayer();
        mMovieCompletionListener = null;
    }

    public Kind getKind() {
        return mKind;
    }

    /**
     * Ignored with no player; a holder given here is not reattached when createPlayer rebuilds the
     * player.
     */
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(surfaceHolder);
        }
    }

    void setSurface(Surface surface) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surface);
        }
    }

    /**
     * On error or with no player, it rebuilds the player, which comes cued. If not cued, it
     * re-prepares with a start pending. If cued, it starts now.
     */
    public void start() {
        if (mIsPlayerError || mMediaPlayer == null) {
            createPlayer();
        }
        if (!mIsMovieCued) {
            mRequestedToPlayOnPrepared = true;
            // If createPlayer failed, there is no player, cueMovie does nothing and the start
            // request only stays pending.
            cueMovie();
        }
        else {
            mIsMovieCued = false;
            mMediaPlayer.start();

            mStartedTime = System.currentTimeMillis();
        }
    }

    public boolean isPlaying() {
        return mIsPlayerError || mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
    }

    public static void setLive2DRenderer(LAppRenderer renderer) {
        // Held weakly so this class does not keep the renderer alive.
        sLive2DRenderer = new WeakReference<>(renderer);
    }

    public static void playLive2DEffect(Kind kind) {
        LAppRenderer renderer = sLive2DRenderer == null ? null : sLive2DRenderer.get();
        if (renderer == null) {
            Log.e(TAG, "playLive2DEffect: LAppRenderer is null.", null);
            return;
        }

        // Only Lovely and ComeDown map to renderer effects; the other kinds are logged.
        switch (kind) {
            case Lovely:
                renderer.getUpEffect().start();
                break;
            case ComeDown:
                renderer.getDownEffect().start();
                break;
            default:
                Log.i(TAG, "playLive2DEffect: Kind is not supported: " + kind.name());
                break;
        }
    }

    private void createPlayer() {
        releasePlayer();

        Context context = MyApplication.getContext();
        // MediaPlayer.create returns a player that is already prepared, or null on failure, which
        // is why the player counts as cued below.
        mMediaPlayer = MediaPlayer.create(context, mKind.getResourceUri(context));
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(mPlayerPreparedListener);
            mMediaPlayer.setOnErrorListener(mPlayerErrorListener);

            mMediaPlayer.setVolume(MOVIE_SOUND_VOLUME, MOVIE_SOUND_VOLUME);
            // A surface made earlier by createSurface becomes the new player's video output too.
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            mIsMovieCued = true;
            mIsPlayerError = false;

            // new Handler() binds to the calling thread's Looper, so this must run on a Looper
            // thread; each call posts one more delayed callback.
            new Handler().postDelayed(mMovieLengthElapsedListener, mKind.MOVIE_LENGTH);
        }
        else {
            mIsMovieCued = false;
            mIsPlayerError = true;
        }
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            // Outputs are detached before release so the player drops its references first.
            mMediaPlayer.setDisplay(null);
            mMediaPlayer.setSurface(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mIsMovieCued = false;
    }

    private void cueMovie() {
        if (mMediaPlayer != null) {
            mIsMovieCued = false;

            // Stop is needed because prepareAsync is not allowed from the started or paused state.
            mMediaPlayer.stop();
            mMediaPlayer.prepareAsync();
        }
    }

    private void createTexture(GL10 gl10) {
        int[] textureIds = new int[1];
        gl10.glGenTextures(1, textureIds, 0);
        mTextureId = textureIds[0];

        // With no texture name, no SurfaceTexture is made, so glOnDrawFrame keeps returning early.
        if (mTextureId != 0) {
            gl10.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
            // External-OES textures support only linear or nearest filtering and clamp-to-edge
            // wrapping.
            gl10.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl10.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl10.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl10.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            createSurface();

            // Corners in order bottom-left, bottom-right, top-right, top-left: x from -1 to 1, y
            // from 1 - ASPECT_RATIO to 1 + ASPECT_RATIO. With 1.7777778 that is y from -0.7777778
            // to 2.7777778, a quad 2 wide and about 3.56 high.
            float[] vertexArray = {-1f, 1f - mKind.ASPECT_RATIO, 1f, 1f - mKind.ASPECT_RATIO, 1f, 1f + mKind.ASPECT_RATIO, -1f, 1f + mKind.ASPECT_RATIO};
            // UV corners follow the same order as the vertices; the SurfaceTexture matrix adjusts
            // them at draw time.
            mUvBuffer = BufferUtil.setupFloatBuffer(mUvBuffer, new float[] {0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f});
            mVertexBuffer = BufferUtil.setupFloatBuffer(mVertexBuffer, vertexArray);
            // Two triangles, 0-1-2 and 0-2-3, giving the 6 indices that glOnDrawFrame draws.
            mIndexBuffer = BufferUtil.setupShortBuffer(mIndexBuffer, new short[] {0, 1, 2, 0, 2, 3});
        }
    }

    private void createSurface() {
        // The texture id must exist first. The Surface becomes the player's video output. Any
        // earlier surface is released before it is replaced.
        releaseSurface();
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurface = new Surface(mSurfaceTexture);
        if (mMediaPlayer != null) {
            // Attaches the new Surface to the current player; createPlayer attaches it to any
            // later player.
            mMediaPlayer.setSurface(mSurface);
        }
    }

    private void deleteTexture(GL10 gl10) {
        if (mUvBuffer != null) {
            mUvBuffer.clear();
            mUvBuffer = null;
        }

        if (mVertexBuffer != null) {
            mVertexBuffer.clear();
            mVertexBuffer = null;
        }

        if (mIndexBuffer != null) {
            mIndexBuffer.clear();
            mIndexBuffer = null;
        }

        releaseSurface();

        // Skipped without a GL interface; mTextureId keeps its old value either way.
        if (mTextureId != 0 && gl10 != null) {
            gl10.glDeleteTextures(1, new int[]{mTextureId}, 0);
        }
    }

    private void releaseSurface() {
        if (mMediaPlayer != null) {
            // Detached first so the player no longer points at the Surface being released.
            mMediaPlayer.setSurface(null);
        }

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    public void glOnSurfaceCreated(GL10 gl10) {
        createTexture(gl10);
    }

    /**
     * A size change rebuilds the texture, the SurfaceTexture and the player's video output.
     */
    public void glOnSurfaceChanged(GL10 gl10) {
        deleteTexture(gl10);
        createTexture(gl10);
    }

    public void glOnDrawFrame(GL10 gl10) {
        if (!isPlaying() || mSurfaceTexture == null) {
            return;
        }

        // Latches the newest movie frame into the texture; this has to run on the thread that owns
        // the texture's GL context.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mMatrix);

        gl10.glPushMatrix();
        // Replaces whichever matrix mode is current with the SurfaceTexture transform; push and
        // pop restore it.
        gl10.glLoadMatrixf(mMatrix, 0);

        gl10.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        // GL_BLEND and the vertex and texture-coordinate arrays are not enabled here, so the draw
        // relies on their already being on.
        gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl10.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);

        // With the default GL_MODULATE texture environment, this alpha scales the movie's own
        // alpha.
        gl10.glColor4f(1.0f, 1.0f, 1.0f, mKind.calcCurrentAlpha(mStartedTime, mMaxAlpha));
        gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mUvBuffer);
        gl10.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertexBuffer);
        gl10.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);

        // Leaves the blend function at GL_ONE, GL_ONE_MINUS_SRC_ALPHA for the draws that follow.
        gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl10.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        gl10.glPopMatrix();
    }

    public interface OnMovieCompletionListener {
        void onMovieCompletion(Kind kind);
    }

    public enum Kind {
        /**
         * Arguments: raw resource, movie length ms, fade-in ms, fade-out ms, quad aspect ratio,
         * scaling value.
         */
        Lovely(R.raw.megumi_happy, 2188, 400, 388, 1.7777778f, 1f),
        ComeDown(R.raw.megumi_sad, 2188, 400, 388, 1.7777778f, 1f),
        GachaSingle(R.raw.megumi_hirameki_1, 4000, 0, 0, 1.7777777777f, 1f),
        GachaSet(R.raw.megumi_hirameki_2, 4000, 0, 0, 1.7777777777f, 1f),
        EventClear(R.raw.megumi_clear, 3000, 0, 0, 1.7777777777f, 1f);

        @RawRes private final int RESOURCE_ID;
        private final int MOVIE_LENGTH;
        private final int FADE_IN;
        private final int FADE_OUT;
        public final float ASPECT_RATIO;
        public final float SCALING_PERCENT;

        Kind(@RawRes int resource, int movieLength, int fadeIn, int fadeOut, float aspectRatio, float scalingPercent) {
            RESOURCE_ID = resource;
            MOVIE_LENGTH = movieLength;
            FADE_IN = fadeIn;
            FADE_OUT = fadeOut;
            ASPECT_RATIO = aspectRatio;
            SCALING_PERCENT = scalingPercent;
        }

        public Uri getResourceUri(Context context) {
            // Builds an android.resource URI from the package name and numeric resource id, the
            // form MediaPlayer.create accepts.
            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + RESOURCE_ID);
        }

        /**
         * Example for Lovely (length 2188, fade-in 400, fade-out 388, so the fade-out starts at
         * 1800): elapsed 200 gives 0.5, 1000 gives 1, 2000 gives 1 - 200/388 ≈ 0.48, and 2188 or
         * later gives 0. The result is scaled by maxAlpha.
         */
        public float calcCurrentAlpha(long startedAt, float maxAlpha) {
            float alphaRate = 0f;
            long elapsed = System.currentTimeMillis() - startedAt;
            int fadeOutStart = MOVIE_LENGTH - FADE_OUT;

            if (elapsed < FADE_IN) {
                alphaRate = (float) elapsed / FADE_IN;
            }
            else if (elapsed < fadeOutStart) {
                alphaRate = 1f;
            }
            else {
                alphaRate = 1f - (float) (elapsed - fadeOutStart) / FADE_OUT;
            }

            // Only the lower end is clamped: past the movie length the rate goes negative and
            // becomes 0.
            if (alphaRate < 0f) {
                alphaRate = 0f;
            }

            return alphaRate * maxAlpha;
        }
    }
}
