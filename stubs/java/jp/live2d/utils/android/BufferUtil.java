package jp.live2d.utils.android;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Stand-in for the Live2D sample utilities' buffer helper (the SDK cannot be had here): fills a
 * native-order direct buffer for GL, reusing the given one when it is large enough.
 */
public class BufferUtil
{
    public static FloatBuffer setupFloatBuffer(FloatBuffer buffer, float[] array)
    {
        if (buffer == null || buffer.capacity() < array.length) {
            buffer = ByteBuffer.allocateDirect(array.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        buffer.clear();
        buffer.put(array);
        buffer.flip();
        return buffer;
    }

    public static ShortBuffer setupShortBuffer(ShortBuffer buffer, short[] array)
    {
        if (buffer == null || buffer.capacity() < array.length) {
            buffer = ByteBuffer.allocateDirect(array.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        }
        buffer.clear();
        buffer.put(array);
        buffer.flip();
        return buffer;
    }
}
