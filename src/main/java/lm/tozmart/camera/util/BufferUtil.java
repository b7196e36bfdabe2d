/*
 * Wraps float arrays in buffers that OpenGL vertex calls can read.
 */
package lm.tozmart.camera.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferUtil {
    /**
     * 顶点数据放入本地字节序的直接缓冲区，位置为0，供OpenGL读取。
     */
    public static FloatBuffer createFloatBuffer(float[] data) {
        // Four bytes per float, so 8 floats take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(data);
        buffer.position(0);
        return buffer;
    }
}
