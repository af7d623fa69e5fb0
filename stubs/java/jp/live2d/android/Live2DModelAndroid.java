package jp.live2d.android;

import android.graphics.Bitmap;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Live2D SDK's Android model (the SDK cannot be had here). It reads the
 * placeholder model data and keeps the parameters, textures and opacity a renderer would draw
 * from; nothing is drawn.
 * Model data, one item a line ('#' starts a comment), in canvas units (y down):
 * "canvas width height" and "drawableId left top right bottom".
 */
public class Live2DModelAndroid
{
    private float canvasWidth, canvasHeight;
    private final List<String> drawIds = new ArrayList<>();
    private final List<float[]> drawPoints = new ArrayList<>();
    private final Map<String, Float> params = new HashMap<>();
    private final Map<String, Float> savedParams = new HashMap<>();
    private final Map<Integer, Bitmap> textures = new HashMap<>();
    private float alpha = 1;

    public static Live2DModelAndroid loadModel(byte[] data) throws IOException
    {
        Live2DModelAndroid model = new Live2DModelAndroid();
        try {
            for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
                String[] f = line.trim().split("\\s+");
                if (f[0].isEmpty() || f[0].startsWith("#")) {
                    continue;
                }
                if (f.length == 3 && f[0].equals("canvas")) {
                    model.canvasWidth = Float.parseFloat(f[1]);
                    model.canvasHeight = Float.parseFloat(f[2]);
                } else if (f.length == 5) {
                    float l = Float.parseFloat(f[1]), t = Float.parseFloat(f[2]);
                    float r = Float.parseFloat(f[3]), b = Float.parseFloat(f[4]);
                    model.drawIds.add(f[0]);
                    model.drawPoints.add(new float[] {l, t, r, t, r, b, l, b});
                } else {
                    throw new IOException("Bad model line: " + line);
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException(e);
        }
        if (model.canvasWidth <= 0 || model.canvasHeight <= 0) {
            throw new IOException("The model data has no canvas size.");
        }
        return model;
    }

    public float getCanvasWidth()
    {
        return canvasWidth;
    }

    public float getCanvasHeight()
    {
        return canvasHeight;
    }

    /** Index of the drawable with this id, -1 if there is none. */
    public int getDrawDataIndex(String id)
    {
        return drawIds.indexOf(id);
    }

    /** The drawable's vertices as x, y pairs in canvas units. */
    public float[] getTransformedPoints(int index)
    {
        return drawPoints.get(index);
    }

    public void setTexture(int no, Bitmap texture)
    {
        textures.put(no, texture);
    }

    public void setParamFloat(String id, float value)
    {
        params.put(id, value);
    }

    public void addToParamFloat(String id, float value)
    {
        Float now = params.get(id);
        params.put(id, (now == null ? 0 : now) + value);
    }

    public void saveParam()
    {
        savedParams.clear();
        savedParams.putAll(params);
    }

    public void loadParam()
    {
        params.clear();
        params.putAll(savedParams);
    }

    public void setAlpha(float alpha)
    {
        this.alpha = alpha;
    }

    public void draw()
    {
        // Nothing is drawn: the renderer cannot be had here.
    }
}
