/*
 * Three no-argument callbacks, one for each tapped option.
 */
package lm.tozmart.camera.listener;

/**
 * 设置弹框的三个选项
 */
public interface OnCameraSettingListener {
    void onSwitchCamera();

    void onTurnPreviewDitection();

    void onOtherSetting();
}
