package jp.live2d.framework;

import java.io.IOException;

import jp.live2d.android.Live2DModelAndroid;

/**
 * Stand-in for the Live2D framework's platform interface (the SDK cannot be had here): how the
 * app hands the framework the model's files.
 */
public interface IPlatformManager
{
    byte[] loadBytes(String path) throws IOException;

    Live2DModelAndroid loadLive2DModel(String path) throws IOException;

    void loadTexture(Live2DModelAndroid model, int no, String path) throws IOException;
}
