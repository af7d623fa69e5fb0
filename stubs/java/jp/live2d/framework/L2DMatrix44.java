package jp.live2d.framework;

import java.util.Arrays;

/**
 * Stand-in for the Live2D framework's 4x4 matrix (the SDK cannot be had here). Only scale and
 * translation are used; the array is column-major, as glMultMatrixf takes it.
 */
public class L2DMatrix44
{
    protected final float[] tr = new float[16];

    public L2DMatrix44()
    {
        identity();
    }

    public void identity()
    {
        Arrays.fill(tr, 0);
        tr[0] = tr[5] = tr[10] = tr[15] = 1;
    }

    public float[] getArray()
    {
        return tr;
    }

    /** Moves by (x, y) after the present transform. */
    public void multTranslate(float x, float y)
    {
        tr[12] += x;
        tr[13] += y;
    }

    /** Scales by (sx, sy) after the present transform. */
    public void multScale(float sx, float sy)
    {
        tr[0] *= sx;
        tr[12] *= sx;
        tr[5] *= sy;
        tr[13] *= sy;
    }

    public float transformX(float src)
    {
        return tr[0] * src + tr[12];
    }

    public float transformY(float src)
    {
        return tr[5] * src + tr[13];
    }

    public float invertTransformX(float src)
    {
        return (src - tr[12]) / tr[0];
    }

    public float invertTransformY(float src)
    {
        return (src - tr[13]) / tr[5];
    }
}
