/*
 * Shows the character in a GL surface and turns input into events for the manager. Touch positions
 * pass through two matrices: device pixels to the logical screen, then the inverse of the zoomable
 * view matrix. Taps, flicks and drag targets therefore reach the manager in view coordinates. Drag
 * targets are eased each frame by update on the GL thread. Accelerometer samples become a smoothed
 * tilt for the manager and the renderer, plus rate-limited shake events. setLive2DManager must run
 * exactly once and before setSituation.
 */
package com.velnotra.megumi.app;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import jp.live2d.framework.L2DMatrix44;
import jp.live2d.framework.L2DViewMatrix;

/**
 * The character's GL view. It holds the view matrix, turns touches into the manager's tap, flick
 * and pinch events in view coordinates, and the accelerometer into tilt and shake events.
 */
public class LAppView extends GLSurfaceView implements SensorEventListener
{
    public enum Situation { NORMAL, RESTAURANT, SLEEP }

    private static final float FLICK_DISTANCE = 100;    // px from the touch-down point
    private static final float SHAKE_THRESHOLD = 1.5f;  // change of |a| in g between two samples
    private static final long SHAKE_INTERVAL = 1000;    // msec
    private static final float DRAG_EASE = 0.2f;        // share of the way to the target each frame
    private static final float ACCEL_EASE = 0.1f;       // low-pass filter of the tilt

    /**
     * The manager receiving every event and the eased drag; set by setLive2DManager.
     */
    private LAppLive2DManager delegate;
    private LAppRenderer renderer;
    private final L2DViewMatrix viewMatrix = new L2DViewMatrix();
    // Device pixels (y down) to the logical screen (y up)
    private final L2DMatrix44 deviceToScreen = new L2DMatrix44();

    /**
     * When false, touches no longer move the drag target, which stays at 0.
     */
    private boolean isDrag = true;
    /**
     * Targets are written on the UI thread and read by update on the GL thread; dragX and dragY
     * are used only by update.
     */
    private volatile float dragTargetX, dragTargetY;
    private float dragX, dragY;

    /**
     * downX and downY are device pixels; lastDistance is the previous two-finger spacing used for
     * pinch ratios.
     */
    private float downX, downY, lastDistance;
    private boolean tapAvailable, flickAvailable;

    private SensorManager sensorManager;
    private Sensor accelSensor;
    /**
     * Smoothed tilt in g, and the previous sample's magnitude for shake detection.
     */
    private float accelX, accelY, accelZ, lastAccel;
    private long lastShake;

    public LAppView(Activity act)
    {
        super(act);
        setFocusable(true);
        // These limits bound the view matrix's scale; pinch checks them to raise the max and min
        // events.
        viewMatrix.setMaxScale(LAppDefine.VIEW_MAX_SCALE);
        viewMatrix.setMinScale(LAppDefine.VIEW_MIN_SCALE);
    }

    public void setLive2DManager(LAppLive2DManager live2DMgr)
    {
        delegate = live2DMgr;
        // A GLSurfaceView accepts setRenderer only once, so this method must run exactly once.
        renderer = new LAppRenderer(live2DMgr);
        setRenderer(renderer);
    }

    public LAppRenderer getRenderer()
    {
        return renderer;
    }

    public L2DViewMatrix getViewMatrix()
    {
        return viewMatrix;
    }

    /**
     * The screen is VIEW_LOGICAL_LEFT..RIGHT wide and as high as the aspect ratio gives.
     */
    public void setupView(int width, int height)
    {
        float ratio = (float) height / width;
        // For a 1080×1920 screen, ratio is about 1.78 and scale 2/1080. The translate acts first,
        // moving pixel (540, 960) to 0; y is then flipped, so the top-left pixel maps to (-1,
        // 1.78).
        float scale = (LAppDefine.VIEW_LOGICAL_RIGHT - LAppDefine.VIEW_LOGICAL_LEFT) / width;
        viewMatrix.setScreenRect(LAppDefine.VIEW_LOGICAL_LEFT, LAppDefine.VIEW_LOGICAL_RIGHT, -ratio, ratio);
        deviceToScreen.identity();
        deviceToScreen.multTranslate(-width / 2f, -height / 2f);
        deviceToScreen.multScale(scale, -scale);
    }

    // Touches need the mapping before the GL thread reports the surface size.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped because the width divides both the ratio and the scale.
        if (w > 0 && h > 0) {
            setupView(w, h);
        }
    }

    /** Eases the drag toward its target and hands it to the model (GL thread, each frame). */
    public void update()
    {
        // Moves a fifth of the way each frame: from 0 toward 1 it goes 0.2, 0.36, 0.488, so the
        // head follows smoothly.
        dragX += (dragTargetX - dragX) * DRAG_EASE;
        dragY += (dragTargetY - dragY) * DRAG_EASE;
        delegate.setDrag(dragX, dragY);
    }

    //------------ Situation and position ------------
    public void setSituation(Situation situation)
    {
        // renderer is null until setLive2DManager, so this needs it first.
        renderer.mSituation = situation;
    }

    public void setIsDrag(boolean drag)
    {
        isDrag = drag;
        if (!drag) {
            // Centring the target lets the head ease back to the front.
            dragTargetX = dragTargetY = 0;
        }
    }

    public void normalPosition()
    {
        setPosition(1.0f, 0f);
    }

    // Smaller and lower: seated across the table
    public void restaurantPosition()
    {
        setPosition(0.8f, -0.3f);
    }

    // Landscape: the face in the middle of the short screen
    public void pajamaModePosition()
    {
        setPosition(1.0f, -1.0f);
    }

    private void setPosition(float scale, float y)
    {
        // Starting from identity makes each position replace the last and drops any pinch zoom.
        // The scale acts before the shift, so y is in logical screen units: restaurant moves the
        // centre to -0.3.
        viewMatrix.identity();
        viewMatrix.multScale(scale, scale);
        viewMatrix.multTranslate(0, y);
    }

    //------------ Touch ------------
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The masked action keeps pointer index bits from hiding ACTION_POINTER_DOWN.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // A new gesture can still be a tap or a flick until it moves too far or a second
                // finger lands.
                tapAvailable = true;
                flickAvailable = true;
                setDragTarget(downX, downY);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the gesture into a pinch, which can no longer tap or
                // flick; its spacing becomes the pinch's starting distance.
                tapAvailable = false;
                flickAvailable = false;
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with two or more fingers only zoom and leave the drag target alone.
                if (event.getPointerCount() >= 2) {
                    pinch(event);
                    break;
                }
                // Distance from the touch-down point in pixels, used for both the tap slop and the
                // flick.
                float moved = (float) Math.hypot(event.getX() - downX, event.getY() - downY);
                if (moved > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    tapAvailable = false;
                }
                setDragTarget(event.getX(), event.getY());
                // A flick fires once per gesture when the finger passes 100 px, reported at the
                // down point in view coordinates.
                if (flickAvailable && moved > FLICK_DISTANCE) {
                    flickAvailable = false;
                    delegate.flickEvent(toViewX(downX), toViewY(downY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapAvailable) {
                    // A tap is reported where the finger lifted.
                    delegate.tapEvent(toViewX(event.getX()), toViewY(event.getY()));
                }
                // Releasing centres the target so the head eases back.
                dragTargetX = dragTargetY = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragTargetX = dragTargetY = 0;
                break;
        }
        // Returning true for every action keeps the whole gesture coming to this view.
        return true;
    }

    private float toViewX(float deviceX)
    {
        // Pixels go to the logical screen, then the view matrix is undone, which removes zoom and
        // position.
        return viewMatrix.invertTransformX(deviceToScreen.transformX(deviceX));
    }

    private float toViewY(float deviceY)
    {
        return viewMatrix.invertTransformY(deviceToScreen.transformY(deviceY));
    }

    private void setDragTarget(float deviceX, float deviceY)
    {
        if (isDrag) {
            // Clamped to -1..1, so a touch beyond the character's span turns the head at most
            // fully.
            dragTargetX = Math.max(-1, Math.min(1, toViewX(deviceX)));
            dragTargetY = Math.max(-1, Math.min(1, toViewY(deviceY)));
        }
    }

    private static float distance(MotionEvent event)
    {
        // Uses only the first two pointers.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    // Zooms around the fingers' centre; reaching the largest or smallest scale is an event.
    private void pinch(MotionEvent event)
    {
        float distance = distance(event);
        // Skips the ratio when no spacing is known yet or the fingers coincide, which would give a
        // zero or infinite ratio.
        if (lastDistance > 0 && distance > 0) {
            boolean wasMax = viewMatrix.isMaxScale();
            boolean wasMin = viewMatrix.isMinScale();
            // Scales around the fingers' midpoint in screen units by the ratio of spacings: 300 px
            // growing to 330 px zooms by 1.1.
            viewMatrix.adjustScale(deviceToScreen.transformX((event.getX(0) + event.getX(1)) / 2),
                    deviceToScreen.transformY((event.getY(0) + event.getY(1)) / 2), distance / lastDistance);
            // The events fire only on the move that reaches a limit, not while the scale stays
            // there.
            if (!wasMax && viewMatrix.isMaxScale()) {
                delegate.maxScaleEvent();
            }
            if (!wasMin && viewMatrix.isMinScale()) {
                delegate.minScaleEvent();
            }
        }
        // Stored on every move, so each ratio compares consecutive moves.
        lastDistance = distance;
    }

    //------------ Accelerometer ------------
    public void startAccel(Activity act)
    {
        sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer accelSensor stays null, and registerAccel then does nothing.
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        registerAccel();
    }

    private void registerAccel()
    {
        if (accelSensor != null) {
            sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registers again after a pause; before startAccel nothing is registered because
        // accelSensor is null.
        registerAccel();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Divided by standard gravity, so a device at rest has a magnitude of about 1.
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        float accel = (float) Math.sqrt(x * x + y * y + z * z);
        long now = SystemClock.uptimeMillis();
        // A shake needs a jump of over 1.5 g in magnitude between two samples and more than 1000
        // ms since the last shake; lastAccel 0 skips the first sample.
        if (lastAccel > 0 && Math.abs(accel - lastAccel) > SHAKE_THRESHOLD && now - lastShake > SHAKE_INTERVAL) {
            lastShake = now;
            delegate.shakeEvent();
        }
        lastAccel = accel;

        // Each sample moves the tilt a tenth of the way, filtering jitter: a steady 1 g reaches
        // about 0.65 after 10 samples.
        accelX += (x - accelX) * ACCEL_EASE;
        accelY += (y - accelY) * ACCEL_EASE;
        accelZ += (z - accelZ) * ACCEL_EASE;
        delegate.setAccel(accelX, accelY, accelZ);
        // The manager and the renderer get the same smoothed tilt.
        renderer.setAccel(accelX, accelY, accelZ);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
