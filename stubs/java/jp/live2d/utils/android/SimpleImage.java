package jp.live2d.utils.android;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the Live2D sample utilities' textured rectangle (the SDK cannot be had here): it
 * reads the image into a texture-sized bitmap and keeps the rectangles; nothing is drawn.
 */
public class SimpleImage
{
    private Bitmap texture;
    private final float[] drawRect = new float[4];
    private final float[] uvRect = new float[4];

    public SimpleImage(GL10 gl, String filePath, int width, int height, Bitmap.Config config)
    {
        texture = toTexture(BitmapFactory.decodeFile(filePath, options(config)), width, height);
    }

    public SimpleImage(GL10 gl, AssetManager assets, String assetPath, int width, int height, Bitmap.Config config)
            throws IOException
    {
        try (InputStream in = assets.open(assetPath)) {
            texture = toTexture(BitmapFactory.decodeStream(in, null, options(config)), width, height);
        }
    }

    private static BitmapFactory.Options options(Bitmap.Config config)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        return options;
    }

    private static Bitmap toTexture(Bitmap image, int width, int height)
    {
        return image == null ? null : Bitmap.createScaledBitmap(image, width, height, true);
    }

    public void setDrawRect(float left, float right, float bottom, float top)
    {
        drawRect[0] = left;
        drawRect[1] = right;
        drawRect[2] = bottom;
        drawRect[3] = top;
    }

    public void setUVRect(float left, float right, float bottom, float top)
    {
        uvRect[0] = left;
        uvRect[1] = right;
        uvRect[2] = bottom;
        uvRect[3] = top;
    }

    public void draw(GL10 gl)
    {
        // Nothing is drawn: the renderer cannot be had here.
    }

    public void delete(GL10 gl)
    {
        if (texture != null) {
            texture.recycle();
            texture = null;
        }
    }
}
