/*
 * Ties one Live2D character model to its view. It starts the Live2D runtime, builds the LAppView,
 * and swaps models by setting a reload flag. The renderer acts on that flag when it calls update
 * each frame on the GL thread. Tap, flick, pinch, shake and tilt input becomes hit tests and
 * motion requests on the current model, and taps also reach an optional TouchEventListener.
 * createView must run before onResume, onPause, update or getViewMatrix, because those use the
 * view field directly; most model methods do nothing while no model is loaded.
 */
package com.velnotra.megumi.app;

import android.app.Activity;
import android.util.Log;

import com.velnotra.common.DataManager;
import com.velnotra.common.TouchTypeDefine;
import com.velnotra.megumi.VelnotraMegumiMainActivity;

import javax.microedition.khronos.opengles.GL10;

import jp.live2d.Live2D;
import jp.live2d.framework.L2DViewMatrix;
import jp.live2d.framework.Live2DFramework;

public class LAppLive2DManager
{
    public static final String TAG="Live2DManager";

    private DataManager mData;
    private boolean reloadFlg ;
    private LAppView view;

    private boolean bModelVisible = true;

    /**
     * Live2D.init and the platform manager registration run here, once per manager, before update
     * can load any model.
     */
    public LAppLive2DManager()
    {
        mData = MyApplication.getDataManager();

        Live2D.init();
        Live2DFramework.setPlatformManager( new PlatformManager() );
    }

    /**
     * Holds the only loaded model. It is null before the first reload finishes and after
     * releaseModel.
     */
    private LAppModel models = null;
    /**
     * Frees the model's resources and clears the reference, so isModel and the null checks below
     * see no model.
     */
    public void releaseModel(){
        if(models!=null){
            models.release();
            models = null;
        }
    }
    public void update(GL10 gl) {
        view.update();

        // A pending reload runs here on the GL thread, because loading a model needs the GL
        // context. The remainder wraps the ID into range, for example 4 % 3 = 1; with an empty
        // model table the ID has no file and the fixed model below is loaded.
        if( reloadFlg ) {
            int modelNum = MyApplication.getDataManager().getModelDataNum();
            if( modelNum > 0 ) modelID = modelID % modelNum;

            String model =  MyApplication.getDataManager().modelIDToModelFileName(modelID);

            // A null file name falls back to the fixed model, and the ID is reset to 0 so
            // getModelID matches what is shown.
            if(model==null) {

                model = "live2d/katou_01/katou_01.model.json";

                modelID = 0;
            }

            try {

                // The old model is released before the new one loads, so only one model is ever
                // held.
                releaseModel();

                models = new LAppModel();

                models.load(gl,model);

                models.feedIn();

                // The flag is cleared only after load and feedIn succeed; any exception logs and
                // calls the activity's exit instead.
                reloadFlg = false;

            } catch (Exception e) {
                Log.e(TAG,"Failed to load.");
                VelnotraMegumiMainActivity.exit();
            }
        }
    }

    public LAppModel getModel(){ return models;}
    public boolean isModel(){ return models != null; }

    //------------ LAppView manage ------------
    public LAppView createView(Activity act)
    {
        // The view gets a back-reference so its renderer can call update and onSurfaceChanged
        // here, and the accelerometer starts at once.
        view = new LAppView(act);
        view.setLive2DManager(this);
        view.startAccel(act);

        return view;
    }

    // Activityの動作と連動
    public void onResume() {
        if( LAppDefine.DEBUG_LOG )
            Log.d(TAG, "onResume");

        // The stored visibility reaches the renderer only here, so a setModelVisible call takes
        // effect at the next onResume.
        view.getRenderer().setVisible(this.bModelVisible);
        view.onResume();
    }

    public void onPause() {

        if( LAppDefine.DEBUG_LOG )
            Log.d(TAG, "onPause");

        view.onPause();
    }

    public void onSurfaceChanged( GL10 gl ,int width, int height )
    {
        if( LAppDefine.DEBUG_LOG )
            Log.d(TAG, "onSurfaceChanged " + width + " " + height);

        view.setupView(width, height);

        // On the first surface there is no model yet, so the ID saved in DataManager (or 0 without
        // one) is requested; the actual load happens in the next update.
        if(!isModel()) {
            DataManager dmg = MyApplication.getDataManager();
            int id = 0;
            if( dmg != null ){
                id = dmg.modelID();
            }
            changeModel( id );
        }
    }

    //--------------- Model manage ---------------
    private int modelID = -1;

    /**
     * Steps to the next ID, wrapped by the model count, then scans forward for the first entry
     * whose use status is true. For example, with 4 models and modelID 1, the ID becomes 2; if
     * model 2 is unused and 3 is used, the result is 3. The scan does not wrap back to lower IDs.
     * If nothing from the start ID to the end is in use, it falls back to 0. The reload flag is
     * set in every case.
     */
    public void changeModel()
    {
        reloadFlg = true;

        modelID ++ ;

        int modelNum = MyApplication.getDataManager().getModelDataNum();
        modelID = modelID % modelNum ;

        for(int i=modelID;i<modelNum;++i){
            boolean itemUse = MyApplication.getDataManager().modelIDToUseStatus(i);
            if(itemUse){
                modelID = i;
                return;
            }
        }
        // error
        modelID = 0;
    }

    /**
     * Requests a reload only when the ID differs, so the current model is not reloaded. Because
     * modelID starts at -1, the first request always triggers a load, and the raw ID is wrapped
     * later in update.
     */
    public void changeModel(int id)
    {
        if( modelID != id ) {
            reloadFlg = true;
            modelID = id;
        }
    }

    public int getModelID() {
        return modelID;
    }
    /**
     * True once update has finished loading the last requested model.
     */
    public boolean isModelReloadEnd() {
        return !reloadFlg;
    }
    // ---------- タッチ処理 ---------------------
    public void setLipSync(int session){
        // A session of -1 means no audio session and is ignored.
        if(models != null && session != -1) {
            models.setVisualizer(session);
        }
    }
    public void stopLipSync(){
        if(models != null) {
            models.releaseVisualizer();
        }
    }
    /**
     * Returns -1 both when no model is loaded and when the model has no visualizer attached.
     */
    public int getLipSyncSessionID(){
        if(models != null && models.getVisualizerSessionID() != -1) {
            return models.getVisualizerSessionID();
        }
        else{
            return -1;
        }
    }
    /**
     * Only one listener is kept; setting another replaces it, and null turns tap callbacks off.
     */
    public interface TouchEventListener {
        void execute(TouchTypeDefine.TouchType touchType);
    }
    private TouchEventListener touchEventListener = null;
    public void setTouchEventListener(TouchEventListener listener){
        touchEventListener = listener;
    }
    public void procTouchCharacterEvent() {
        if (touchEventListener != null) {
            touchEventListener.execute(TouchTypeDefine.TouchType.Tap_Chara);
        }
    }
    public void procTouchChestEvent() {
        if (touchEventListener != null) {
            touchEventListener.execute(TouchTypeDefine.TouchType.Tap_Chest);
        }
    }
    public void procTouchHeadEvent() {
        if (touchEventListener != null) {
            touchEventListener.execute(TouchTypeDefine.TouchType.Tap_Head);
        }
    }

    /**
     * Hit areas are tried in the order head, chest, body, and the first match wins. Head and body
     * both report Tap_Chara, and chest reports Tap_Chest. It returns false only when no model
     * exists, and true even if no area was hit.
     */
    public boolean tapEvent( float viewX, float viewY ) {
        if( LAppDefine.DEBUG_LOG )
            Log.d(TAG,"tapEvent view x:" + viewX + " y:" + viewY);

        if( models == null ) {
            return false;
        } else {

            if( models.hitTest("head",viewX,viewY) ) {

                if( LAppDefine.DEBUG_LOG ) {
                    Log.d(TAG,"Tap face.");
                }
                procTouchCharacterEvent();
            } else if(models.hitTest("chest",viewX,viewY)) {
                if( LAppDefine.DEBUG_LOG ) {
                    Log.d(TAG,"Tap chest.");
                }
                procTouchChestEvent();
            } else if( models.hitTest("body",viewX,viewY) ){
                if( LAppDefine.DEBUG_LOG ) {
                    Log.d(TAG,"Tap body.");
                }
                procTouchCharacterEvent();
            }
        }

        return true;
    }

    /**
     * A flick starts a motion only when its point lands on the head area.
     */
    public void flickEvent( float x, float y )
    {
        if( LAppDefine.DEBUG_LOG )
            Log.d(TAG, "flick x:" + x + " y:" + y);

        if( models != null && models.hitTest("head",x,y) ) {

            if( LAppDefine.DEBUG_LOG ) Log.d(TAG,"Flick head.");

            models.startRandomMotion("flick_head",
                    2 );
        }
    }

    /**
     * Flick and pinch pass 2 as the last argument to the model's motion calls, while shake and the
     * start methods below pass 3.
     */
    public void maxScaleEvent() {

        if( LAppDefine.DEBUG_LOG )
            Log.d(TAG, "Max scale event.");

        if( models != null ){
            models.startRandomMotion("pinch_in",
                    2 );
        }
    }

    public void minScaleEvent() {
        if( LAppDefine.DEBUG_LOG )
            Log.d(TAG, "Min scale event.");

        if( models != null ) {
            models.startRandomMotion("pinch_out",
                    2 );
        }
    }

    public void shakeEvent() {
        if( LAppDefine.DEBUG_LOG )
            Log.d(TAG, "Shake event.");

        if( models != null ) {
            models.startRandomMotion("shake",
                    3 );
        }
    }

    public void startRandomEvent(String motionGroup) {
        if( LAppDefine.DEBUG_LOG )
            Log.d(TAG, "start　Event.");

        if( models != null ) {
            models.startRandomMotion(motionGroup,
                    3 );
        }
    }

    /**
     * Plays the motion at index number within the group, not a random one.
     */
    public void startEvent(String motionGroup,int number) {
        if( LAppDefine.DEBUG_LOG ) {Log.d(TAG, "start　Event.");}

        if(models != null){
            models.startMotion(motionGroup, number, 3);
        }
    }

    public void startMotion(String motionName) {
        if( LAppDefine.DEBUG_LOG ) {Log.d(TAG, "start　Event.");}

        if(models != null){
            models.startMotionName(motionName, 3);
        }
    }
    public void startMotion(String motionName,String voiceName) {
        if( LAppDefine.DEBUG_LOG ) {Log.d(TAG, "start　Event.");}

        if(models != null){
            models.startMotionName(motionName, voiceName,3);
        }
    }

    public void startMotionRepeat( String repeatMotion, String interruptMotion) {
        if( LAppDefine.DEBUG_LOG ) {
            Log.d(TAG, "start　Event.");
        }

        if(models != null){
            models.startMotionRepeat(repeatMotion, interruptMotion, 3);
        }
    }

    /**
     * This overload resets the expression before starting the repeat motion; the two-string
     * overload above leaves the expression as it is.
     */
    public void startMotionRepeat( String repeatMotion, String interruptMotion,String voiceName) {
        if( LAppDefine.DEBUG_LOG ) {
            Log.d(TAG, "start　Event.");
        }

        if(models != null) {
            models.resetExpression();
            models.startMotionRepeat(repeatMotion, interruptMotion, voiceName, 3);
        }
    }

    /**
     * The given expression is applied after the reset and the motion start, so it replaces
     * whatever expression was showing before.
     */
    public void startMotionRepeat( String repeatMotion, String interruptMotion ,String expression,String voiceName) {
        if( LAppDefine.DEBUG_LOG ) {
            Log.d(TAG, "start　Event.");
        }

        if(models != null){
            models.resetExpression();
            models.startMotionRepeat(repeatMotion, interruptMotion, voiceName, 3);
            models.setExpression( expression );
        }
    }

    public boolean isRepeatMotion(){

        boolean isRepeat = false;
        if(models != null){
            isRepeat = models.isRepeatMotion();
        }
        return isRepeat;
    }
    public void clearRepeatMotion(){

        if(models != null){
            models.clearRepeatMotion();
        }
    }
    public void setAccel( float x, float y, float z )
    {
        if( models != null ) {
            models.setAccel( x,y,z );
        }
    }

    public void setDrag(float x,float y)
    {
        if(models!=null) {
            models.setDrag(x,y);
        }
    }

    //------------ Common ------------
    public L2DViewMatrix getViewMatrix(){
        return view.getViewMatrix();
    }

    /**
     * True while the main motion manager still has a motion running; false when no model exists.
     */
    public boolean isEventPlay() {
        return models != null && !models.getMainMotionManager().isFinished();
    }

    /**
     * Also true when no model exists, so it reports true before the first model is loaded.
     */
    public boolean isModelInitialized() {
        return models == null || !models.isUpdating();
    }

    /**
     * Only stores the value; onResume pushes it to the renderer.
     */
    public void setModelVisible(boolean visible) {
        this.bModelVisible = visible;
    }
    public boolean getModelVisible() {
        return this.bModelVisible;
    }

}
