package jp.live2d.utils.android;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the Live2D sample utilities' offscreen frame buffer (the SDK cannot be had here).
 * Nothing is drawn, so no frame buffer is made.
 */
public class OffscreenImage
{
    public static void createFrameBuffer(GL10 gl, int width, int height, int frameBuffer)
    {
    }
}
