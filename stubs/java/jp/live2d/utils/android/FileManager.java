package jp.live2d.utils.android;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Live2D sample utilities' file access (the SDK cannot be had here): opens
 * files from the app's assets.
 */
public class FileManager
{
    private static Context context;

    public static void init(Context context)
    {
        FileManager.context = context;
    }

    public static InputStream open(String path) throws IOException
    {
        return context.getAssets().open(path);
    }
}
