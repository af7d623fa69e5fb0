/*
 * Loads one Live2D character from a JSON description and drives it every frame. load parses the
 * model, its textures, motion groups with optional names, expression parameter sets and hit areas
 * into maps, and builds the matrix from canvas to view units. The UI thread chooses motions,
 * expressions, drag, tilt and lip sync through volatile fields or the synchronized MotionManager.
 * The GL thread calls update and then draw each frame, reading those fields. load must finish
 * before update, draw or hit tests are used.
 */
package com.velnotra.megumi.app;

import android.media.audiofx.Visualizer;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import jp.live2d.android.Live2DModelAndroid;
import jp.live2d.framework.IPlatformManager;
import jp.live2d.framework.L2DMatrix44;
import jp.live2d.framework.Live2DFramework;

/**
 * One Live2D character. load reads its description (model.json in assets: model data, textures,
 * motions by group with names, expressions, hit areas); then it plays motions by priority, a
 * repeat motion, expressions, hit tests, lip sync from an audio session, drag and tilt.
 */
public class LAppModel
{
    private static final String TAG = "LAppModel";
    /**
     * Length of the fade started by feedIn; alpha grows linearly over this many milliseconds.
     */
    private static final long FEED_IN_MSEC = 500;
    /**
     * Number of waveform bytes the Visualizer delivers per capture.
     */
    private static final int LIP_SYNC_CAPTURE_SIZE = 256;

    private Live2DModelAndroid live2DModel = null;
    // Canvas units to view coordinates: the canvas is 2 wide, centred on the view
    private final L2DMatrix44 modelMatrix = new L2DMatrix44();
    /**
     * Group name to its motions in file order; startMotion indexes into these lists.
     */
    private final Map<String, List<Motion>> motionGroups = new HashMap<>();
    /**
     * Holds only motions with a "name" entry; a later duplicate name replaces the earlier one.
     */
    private final Map<String, Motion> motionsByName = new HashMap<>();
    /**
     * Expression name to parameter id and value; the values are set absolutely every frame while
     * the expression is active.
     */
    private final Map<String, Map<String, Float>> expressions = new HashMap<>();
    /**
     * Hit area name to the drawable id that hitTest looks up in the model.
     */
    private final Map<String, String> hitAreas = new HashMap<>();
    private final MotionManager mainMotionManager = new MotionManager();
    private final Random random = new Random();

    /**
     * Volatile because load and release set it while other threads check it.
     */
    private volatile boolean initialized = false;
    private volatile boolean updating = false;
    /**
     * Stays 0 until feedIn is called, so the elapsed time is large and alpha is 1 from the first
     * frame.
     */
    private long feedInStart = 0;

    /**
     * Read by the GL thread in update and written by callers on other threads; null means no
     * repeat.
     */
    private volatile String repeatMotion = null;
    private volatile int repeatPriority = 0;
    private volatile Map<String, Float> expression = null;
    /**
     * Written by the UI or sensor thread and read once per frame in update.
     */
    private volatile float dragX, dragY, accelX;

    private Visualizer visualizer = null;
    private int visualizerSessionID = -1;
    /**
     * Mouth openness in 0..1, written on the Visualizer's callback thread.
     */
    private volatile float lipSync = 0;

    public void load(GL10 gl, String modelJsonPath) throws Exception
    {
        updating = true;
        IPlatformManager pm = Live2DFramework.getPlatformManager();
        // Keeps everything up to and including the last '/', e.g. "chara/model.json" gives
        // "chara/", so file names in the JSON are read relative to the model's folder.
        String dir = modelJsonPath.substring(0, modelJsonPath.lastIndexOf('/') + 1);
        JSONObject json = new JSONObject(loadString(pm, modelJsonPath));

        // "model" is required, since getString throws when it is missing; textures, motions,
        // expressions and hit areas are optional.
        live2DModel = pm.loadLive2DModel(dir + json.getString("model"));
        JSONArray textures = json.optJSONArray("textures");
        // Each texture is bound to its position in the array, so the JSON order decides the
        // texture numbers.
        for (int i = 0; textures != null && i < textures.length(); i++) {
            pm.loadTexture(live2DModel, i, dir + textures.getString(i));
        }

        JSONObject motions = json.optJSONObject("motions");
        // A missing "motions" object leaves the iterator null, which ends the loop at once.
        for (Iterator<String> it = motions == null ? null : motions.keys(); it != null && it.hasNext(); ) {
            String group = it.next();
            JSONArray list = motions.getJSONArray(group);
            List<Motion> groupMotions = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject m = list.getJSONObject(i);
                // Each motion file is read and parsed here, so a bad value in any of them fails
                // the whole load.
                Motion motion = new Motion(loadString(pm, dir + m.getString("file")));
                groupMotions.add(motion);
                if (m.has("name")) {
                    motionsByName.put(m.getString("name"), motion);
                }
            }
            motionGroups.put(group, groupMotions);
        }

        JSONArray exps = json.optJSONArray("expressions");
        for (int i = 0; exps != null && i < exps.length(); i++) {
            JSONObject e = exps.getJSONObject(i);
            // Each expression file holds a "params" array of id and val pairs; the values are
            // stored as floats.
            JSONArray params = new JSONObject(loadString(pm, dir + e.getString("file"))).getJSONArray("params");
            Map<String, Float> values = new HashMap<>();
            for (int j = 0; j < params.length(); j++) {
                values.put(params.getJSONObject(j).getString("id"), (float) params.getJSONObject(j).getDouble("val"));
            }
            expressions.put(e.getString("name"), values);
        }

        JSONArray areas = json.optJSONArray("hit_areas");
        for (int i = 0; areas != null && i < areas.length(); i++) {
            hitAreas.put(areas.getJSONObject(i).getString("name"), areas.getJSONObject(i).getString("id"));
        }

        // For a canvas 1280 wide, scale is 2/1280 = 0.0015625. The translate acts first, so canvas
        // x 0..1280 becomes -640..640 and then -1..1, and y is negated because canvas y grows
        // downward.
        float scale = 2f / live2DModel.getCanvasWidth();
        modelMatrix.multTranslate(-live2DModel.getCanvasWidth() / 2, -live2DModel.getCanvasHeight() / 2);
        modelMatrix.multScale(scale, -scale);
        // Stores the default parameters so the first update's loadParam has a baseline to restore.
        live2DModel.saveParam();

        // Set last so other threads see true only after the maps and the matrix are filled.
        initialized = true;
        updating = false;
    }

    private static String loadString(IPlatformManager pm, String path) throws IOException
    {
        return new String(pm.loadBytes(path), StandardCharsets.UTF_8);
    }

    public void release()
    {
        releaseVisualizer();
        // Cleared before the model is dropped, so hitTest returns false from now on.
        initialized = false;
        live2DModel = null;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public boolean isUpdating()
    {
        return updating;
    }

    /** Fades the model in from transparent. */
    public void feedIn()
    {
        // Restarting the clock makes update compute alpha from 0 again: after 250 ms it is 0.5,
        // after 500 ms it is 1.
        feedInStart = SystemClock.uptimeMillis();
    }

    /** Sets the parameters for this frame (GL thread). */
    public void update()
    {
        long now = SystemClock.uptimeMillis();
        // Read into a local once, so a concurrent clearRepeatMotion cannot change the name between
        // the check and the start.
        String repeat = repeatMotion;
        // The repeat restarts only after the main motion's duration has run out, at the priority
        // given to startMotionRepeat.
        if (repeat != null && mainMotionManager.isFinished()) {
            startMotionName(repeat, repeatPriority);
        }

        // Motions write the kept state; expression, drag, tilt and mouth are laid over it each frame.
        live2DModel.loadParam();
        // loadParam brings back the values saved last frame, so the additive calls below start
        // each frame from the motion's values instead of piling up; saving right after the motion
        // keeps only the motion's writes as the next baseline.
        mainMotionManager.updateParam(live2DModel, now);
        live2DModel.saveParam();

        Map<String, Float> exp = expression;
        if (exp != null) {
            for (Map.Entry<String, Float> p : exp.entrySet()) {
                live2DModel.setParamFloat(p.getKey(), p.getValue());
            }
        }
        // Drag in -1..1 becomes up to ±30 on the head angles, ±10 on the body angle and ±1 on the
        // eye balls; e.g. dragX 0.5 adds 15 to PARAM_ANGLE_X.
        live2DModel.addToParamFloat("PARAM_ANGLE_X", dragX * 30);
        live2DModel.addToParamFloat("PARAM_ANGLE_Y", dragY * 30);
        // The head turns against the tilt: accelX 0.2 g subtracts 6 from PARAM_ANGLE_Z.
        live2DModel.addToParamFloat("PARAM_ANGLE_Z", -accelX * 30);
        live2DModel.addToParamFloat("PARAM_BODY_ANGLE_X", dragX * 10);
        live2DModel.addToParamFloat("PARAM_EYE_BALL_X", dragX);
        live2DModel.addToParamFloat("PARAM_EYE_BALL_Y", dragY);
        // Set rather than added, so the mouth follows only the lip sync level and overrides any
        // motion value.
        live2DModel.setParamFloat("PARAM_MOUTH_OPEN_Y", lipSync);
        // Clamped to 1, so the model stays opaque once the fade is over.
        live2DModel.setAlpha(Math.min(1f, (now - feedInStart) / (float) FEED_IN_MSEC));
    }

    public void draw(GL10 gl)
    {
        // The model matrix is multiplied onto the current matrix, so the caller's view setup still
        // applies; push and pop keep it from leaking into later drawing.
        gl.glPushMatrix();
        gl.glMultMatrixf(modelMatrix.getArray(), 0);
        live2DModel.draw();
        gl.glPopMatrix();
    }

    //------------ Hit test ------------
    /**
     * True if (x, y) in view coordinates lies in the bounds of the hit area's drawable.
     */
    public boolean hitTest(String areaName, float x, float y)
    {
        String drawId = hitAreas.get(areaName);
        // An unknown area name, a model that is not loaded, or a drawable id the model lacks all
        // give false.
        int index = !initialized || drawId == null ? -1 : live2DModel.getDrawDataIndex(drawId);
        if (index < 0) {
            return false;
        }
        // Points are interleaved x, y in canvas units; the loop takes their bounding box and
        // ignores an unpaired last value.
        float[] points = live2DModel.getTransformedPoints(index);
        // Starting from the extreme floats means an empty point array leaves left greater than
        // right, so the test fails.
        float left = Float.MAX_VALUE, right = -Float.MAX_VALUE, top = Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < points.length; i += 2) {
            left = Math.min(left, points[i]);
            right = Math.max(right, points[i]);
            // top is the smallest y because canvas y grows downward.
            top = Math.min(top, points[i + 1]);
            bottom = Math.max(bottom, points[i + 1]);
        }
        // The touch point is taken back from view to canvas units with the inverse of the model
        // matrix before comparing.
        float tx = modelMatrix.invertTransformX(x);
        float ty = modelMatrix.invertTransformY(y);
        return left <= tx && tx <= right && top <= ty && ty <= bottom;
    }

    //------------ Motions ------------
    public MotionManager getMainMotionManager()
    {
        return mainMotionManager;
    }

    public void startRandomMotion(String group, int priority)
    {
        List<Motion> list = motionGroups.get(group);
        if (list == null || list.isEmpty()) {
            if (LAppDefine.DEBUG_LOG) Log.d(TAG, "No motion group: " + group);
            return;
        }
        // Uniform choice over the group; a group of 3 gives index 0, 1 or 2.
        startMotion(group, random.nextInt(list.size()), priority);
    }

    public void startMotion(String group, int no, int priority)
    {
        List<Motion> list = motionGroups.get(group);
        // An unknown group or an index out of range is ignored, with a log line only when
        // DEBUG_LOG is on.
        if (list == null || no < 0 || no >= list.size()) {
            if (LAppDefine.DEBUG_LOG) Log.d(TAG, "No motion: " + group + " " + no);
            return;
        }
        // MotionManager can still refuse it while a higher-priority motion is playing.
        mainMotionManager.startMotion(list.get(no), priority);
    }

    public void startMotionName(String motionName, int priority)
    {
        Motion motion = motionsByName.get(motionName);
        if (motion == null) {
            if (LAppDefine.DEBUG_LOG) Log.d(TAG, "No motion: " + motionName);
            return;
        }
        mainMotionManager.startMotion(motion, priority);
    }

    public void startMotionName(String motionName, String voiceName, int priority)
    {
        // The voice plays even when the motion was missing or refused.
        startMotionName(motionName, priority);
        playVoice(voiceName);
    }

    /**
     * Plays motionName once, then repeatMotionName each time the main motion has ended, until
     * clearRepeatMotion. An empty repeat name means no repeat.
     */
    public void startMotionRepeat(String motionName, String repeatMotionName, int priority)
    {
        // Repeat name and priority are set before the first motion starts, so the next update
        // already sees them.
        repeatPriority = priority;
        repeatMotion = repeatMotionName == null || repeatMotionName.isEmpty() ? null : repeatMotionName;
        startMotionName(motionName, priority);
    }

    public void startMotionRepeat(String motionName, String repeatMotionName, String voiceName, int priority)
    {
        startMotionRepeat(motionName, repeatMotionName, priority);
        playVoice(voiceName);
    }

    public boolean isRepeatMotion()
    {
        return repeatMotion != null;
    }

    public void clearRepeatMotion()
    {
        repeatMotion = null;
    }

    // A voice file ("" = none) goes through the app's voice player, which lip sync can follow.
    private void playVoice(String voiceName)
    {
        if (voiceName != null && !voiceName.isEmpty()) {
            MyApplication.getCommon().m_SPVoice.soundPlay(MyApplication.getContext(), voiceName, 0.5f);
        }
    }

    //------------ Expressions ------------
    public void setExpression(String name)
    {
        // Unknown names leave the current expression in place.
        Map<String, Float> exp = expressions.get(name);
        if (exp == null) {
            if (LAppDefine.DEBUG_LOG) Log.d(TAG, "No expression: " + name);
            return;
        }
        // The stored map itself is used; update sets each of its parameters every frame until
        // resetExpression.
        expression = exp;
    }

    public void resetExpression()
    {
        // Null lets the motion's own values show again from the next update.
        expression = null;
    }

    //------------ Drag and tilt (-1..1) ------------
    public void setDrag(float x, float y)
    {
        // Used as given by update's multipliers, with no clamping in this class.
        dragX = x;
        dragY = y;
    }

    // Sideways tilt turns the head; the other axes are not used.
    public void setAccel(float x, float y, float z)
    {
        accelX = x;
    }

    //------------ Lip sync ------------
    /**
     * Opens the mouth with the loudness of the audio session's output.
     */
    public void setVisualizer(int audioSessionId)
    {
        // Any earlier Visualizer is released first, so only one capture runs at a time.
        releaseVisualizer();
        try {
            visualizer = new Visualizer(audioSessionId);
            visualizer.setCaptureSize(LIP_SYNC_CAPTURE_SIZE);
            // Captures at half the maximum rate, asking for waveform data and not FFT data.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                    // Unsigned 8-bit samples around 128; the RMS level sets the mouth.
                    double sum = 0;
                    for (byte b : waveform) {
                        // Masking makes the byte unsigned and subtracting 128 centres it: byte
                        // 0x90 gives 16.
                        int s = (b & 0xff) - 128;
                        sum += s * s;
                    }
                    // RMS divided by 32 and capped at 1: samples swinging ±16 give RMS 16 and
                    // mouth 0.5; Math.max avoids dividing by zero on an empty buffer.
                    lipSync = Math.min(1f, (float) Math.sqrt(sum / Math.max(1, waveform.length)) / 32f);
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            visualizer.setEnabled(true);
            // The session id is stored only after every step succeeded; on failure
            // releaseVisualizer leaves it at -1.
            visualizerSessionID = audioSessionId;
        } catch (RuntimeException e) {
            // Lip sync then stays at 0 and the mouth stays closed.
            Log.e(TAG, "Lip sync unavailable: " + e);
            releaseVisualizer();
        }
    }

    public void releaseVisualizer()
    {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        // -1 means no session, and lipSync goes back to 0 so the mouth closes.
        visualizerSessionID = -1;
        lipSync = 0;
    }

    public int getVisualizerSessionID()
    {
        return visualizerSessionID;
    }

    /**
     * Plays one motion at a time. A new motion replaces the playing one unless that one has a
     * higher priority.
     */
    public static class MotionManager
    {
        /**
         * All three fields are used only under this object's lock, since the UI thread starts
         * motions while the GL thread applies them.
         */
        private Motion motion = null;
        private int priority = 0;
        private long startTime = 0;

        synchronized void startMotion(Motion next, int nextPriority)
        {
            // Equal or higher priority replaces a running motion, and a lower one is dropped
            // unless the current one has ended; e.g. while priority 3 runs, 2 is ignored and 3
            // restarts.
            if (!isFinished() && nextPriority < priority) {
                return;
            }
            motion = next;
            priority = nextPriority;
            // Same uptime clock that update passes in as now, so elapsed times agree.
            startTime = SystemClock.uptimeMillis();
        }

        public synchronized boolean isFinished()
        {
            // A motion without frames has duration 0 and counts as finished at once.
            return motion == null || SystemClock.uptimeMillis() - startTime >= motion.durationMsec;
        }

        synchronized void updateParam(Live2DModelAndroid model, long now)
        {
            if (motion != null) {
                motion.apply(model, now - startTime);
            }
        }
    }

    /**
     * A motion file: "$fps=N" and lines "PARAM_ID=v0,v1,..." (one value a frame).
     */
    static class Motion
    {
        /**
         * 30 fps is used when the file has no $fps line.
         */
        private float fps = 30;
        private final Map<String, float[]> curves = new HashMap<>();
        final long durationMsec;

        Motion(String text)
        {
            int frames = 0;
            for (String line : text.split("\n")) {
                line = line.trim();
                int eq = line.indexOf('=');
                // The $fps line may come anywhere, since the duration is computed after all lines;
                // other lines starting with $ or #, and lines with no name before '=', are
                // skipped.
                if (line.startsWith("$fps=")) {
                    fps = Float.parseFloat(line.substring(5));
                } else if (eq > 0 && !line.startsWith("#") && !line.startsWith("$")) {
                    // Values are comma separated; one that does not parse throws
                    // NumberFormatException, which fails the load.
                    String[] v = line.substring(eq + 1).split(",");
                    float[] curve = new float[v.length];
                    for (int i = 0; i < v.length; i++) {
                        curve[i] = Float.parseFloat(v[i].trim());
                    }
                    // A parameter id that appears twice keeps its last curve.
                    curves.put(line.substring(0, eq), curve);
                    // The longest curve sets the motion's length.
                    frames = Math.max(frames, curve.length);
                }
            }
            // E.g. 60 frames at 30 fps gives 2000 ms; the product is an int before it is divided
            // by the float fps.
            durationMsec = (long) (frames * 1000 / fps);
        }

        void apply(Live2DModelAndroid model, long elapsedMsec)
        {
            // Frame index from elapsed time: 1000 ms at 30 fps is frame 30.
            int frame = (int) (elapsedMsec * fps / 1000);
            for (Map.Entry<String, float[]> c : curves.entrySet()) {
                float[] v = c.getValue();
                // Curves shorter than the motion hold their last value until it ends.
                model.setParamFloat(c.getKey(), v[Math.min(frame, v.length - 1)]);
            }
        }
    }
}
