/*
 * Single callback passing the confirmed choice as one String.
 */
package lm.tozmart.camera.listener;

/**
 * 选择摄像头或预览方向后确认
 */
public interface OnCameraSelectListener {
    void onCameraSelect(String cameraId);
}
