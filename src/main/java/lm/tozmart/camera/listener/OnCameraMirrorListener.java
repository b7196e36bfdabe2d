/*
 * Single callback handing over the confirmed CameraSettingInfo.
 */
package lm.tozmart.camera.listener;

import lm.tozmart.camera.bean.CameraSettingInfo;

/**
 * 镜像与参考线设置确认
 */
public interface OnCameraMirrorListener {
    void onCameraMirror(CameraSettingInfo settingInfo);
}
