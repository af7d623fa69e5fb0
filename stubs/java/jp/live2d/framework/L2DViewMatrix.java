package jp.live2d.framework;

/**
 * Stand-in for the Live2D framework's view matrix (the SDK cannot be had here): maps view
 * coordinates to the logical screen, keeps the screen rectangle and a zoom range.
 */
public class L2DViewMatrix extends L2DMatrix44
{
    private float screenLeft, screenRight, screenBottom, screenTop;
    private float maxScale, minScale;

    public void setScreenRect(float left, float right, float bottom, float top)
    {
        screenLeft = left;
        screenRight = right;
        screenBottom = bottom;
        screenTop = top;
    }

    public float getScreenLeft()
    {
        return screenLeft;
    }

    public float getScreenRight()
    {
        return screenRight;
    }

    public float getScreenBottom()
    {
        return screenBottom;
    }

    public float getScreenTop()
    {
        return screenTop;
    }

    public void setMaxScale(float maxScale)
    {
        this.maxScale = maxScale;
    }

    public void setMinScale(float minScale)
    {
        this.minScale = minScale;
    }

    public boolean isMaxScale()
    {
        return tr[0] >= maxScale;
    }

    public boolean isMinScale()
    {
        return tr[0] <= minScale;
    }

    /**
     * Zooms by scale around the screen point (cx, cy); the result stays within min..max scale.
     */
    public void adjustScale(float cx, float cy, float scale)
    {
        float target = Math.max(minScale, Math.min(maxScale, tr[0] * scale));
        float s = target / tr[0];
        tr[12] = cx + (tr[12] - cx) * s;
        tr[13] = cy + (tr[13] - cy) * s;
        tr[5] *= s;
        tr[0] = target;
    }
}
