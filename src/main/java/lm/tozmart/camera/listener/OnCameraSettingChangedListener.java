/*
 * Single callback whose boolean tells whether anything changed.
 */
package lm.tozmart.camera.listener;

/**
 * 相机设置已改变
 */
public interface OnCameraSettingChangedListener {
    void onCameraSettingChanged(boolean isChanged);
}
