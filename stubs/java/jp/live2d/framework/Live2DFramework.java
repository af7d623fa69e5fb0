package jp.live2d.framework;

/**
 * Stand-in for the Live2D framework's registry (the SDK cannot be had here): holds the platform
 * manager that loads the model's files.
 */
public class Live2DFramework
{
    private static IPlatformManager platformManager;

    public static void setPlatformManager(IPlatformManager platformManager)
    {
        Live2DFramework.platformManager = platformManager;
    }

    public static IPlatformManager getPlatformManager()
    {
        return platformManager;
    }
}
