package jp.live2d;

/**
 * Stand-in for the Live2D SDK's entry class (the SDK cannot be had here). The stand-in model needs
 * no set-up, so init has nothing to prepare.
 */
public class Live2D
{
    public static void init()
    {
    }
}
