/*
 * Constants read by the view: whether the Live2D classes log, the pinch zoom limits given to the
 * view matrix, and the logical horizontal span of the screen.
 */
package com.velnotra.megumi.app;

/**
 * Settings of the Live2D character view.
 */
public class LAppDefine
{
    // Debug log of the Live2D classes (off in release)
    public static final boolean DEBUG_LOG = false;

    // Zoom range of the view (pinch)
    public static final float VIEW_MAX_SCALE = 2.0f;
    public static final float VIEW_MIN_SCALE = 0.5f;

    // Logical width of the view; its height follows the aspect ratio
    public static final float VIEW_LOGICAL_LEFT = -1;
    public static final float VIEW_LOGICAL_RIGHT = 1;
}
