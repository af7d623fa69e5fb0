package jp.live2d.utils.android;

/**
 * Stand-in for the Live2D sample utilities' voice manager (the SDK cannot be had here). The app
 * only creates and initialises it and plays its voices through its own sound players, so it has
 * nothing to hold.
 */
public class VoiceManager
{
    public void init()
    {
    }
}
