/*
 * Gives the Live2D framework its loaders for the model's asset files. loadLive2DModel reads a
 * whole file into memory through loadBytes and passes the bytes to the model loader. loadTexture
 * decodes an image file and sets it as texture number no on a model that is already loaded.
 */
package com.velnotra.megumi.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.live2d.android.Live2DModelAndroid;
import jp.live2d.framework.IPlatformManager;
import jp.live2d.utils.android.FileManager;

/**
 * Loads the model's files from assets for the Live2D framework.
 */
public class PlatformManager implements IPlatformManager
{
    public byte[] loadBytes(String path) throws IOException
    {
        // Try-with-resources closes the stream on every path, including when read or decode
        // throws.
        try (InputStream in = FileManager.open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies 4096 bytes at a time until read returns -1 at end of stream, so a 10000-byte
            // file takes three reads of 4096, 4096 and 1808 bytes.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    public Live2DModelAndroid loadLive2DModel(String path) throws IOException
    {
        return Live2DModelAndroid.loadModel(loadBytes(path));
    }

    public void loadTexture(Live2DModelAndroid model, int no, String path) throws IOException
    {
        try (InputStream in = FileManager.open(path)) {
            Bitmap texture = BitmapFactory.decodeStream(in);
            // BitmapFactory returns null instead of throwing for data it cannot decode, so this
            // turns that case into the same IOException a caller already handles for unreadable
            // files.
            if (texture == null) {
                throw new IOException("Cannot decode " + path);
            }
            model.setTexture(no, texture);
        }
    }
}
