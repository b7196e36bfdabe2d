/*
 * Single callback delivering the captured pixels in a ByteBuffer.
 */
package lm.tozmart.camera.listener;

import java.nio.ByteBuffer;

/**
 * 拍照结果：RGBA像素
 */
public interface OnTakingPhotoListener {
    void onTakingPhoto(ByteBuffer buffer);
}
