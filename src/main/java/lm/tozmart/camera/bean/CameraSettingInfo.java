/*
 * Holds the camera display settings: a mirror flag, a guide-line flag and a screen rotation. The
 * mirror dialog in CameraDialog edits this object in place and hands the same instance back to its
 * listener.
 */
package lm.tozmart.camera.bean;

/**
 * 摄像头设置信息
 */
public class CameraSettingInfo {
    /**是否镜像 true-是 false-否*/
    private boolean isVertical = false;
    /**显示参考线*/
    private boolean isShowLine = true;
    /**屏幕旋转方向*/
    private int screenRotation = 0;

    /**
     * This is the only constructor, so the field initializers are always overwritten. The rotation
     * is stored as given, with no range check.
     */
    public CameraSettingInfo(boolean isVertical, boolean isShowLine, int screenRotation) {
        this.isVertical = isVertical;
        this.isShowLine = isShowLine;
        this.screenRotation = screenRotation;
    }

    public boolean isVertical() {
        return isVertical;
    }

    public void setVertical(boolean vertical) {
        isVertical = vertical;
    }

    public boolean isShowLine() {
        return isShowLine;
    }

    public void setShowLine(boolean showLine) {
        isShowLine = showLine;
    }

    public int getScreenRotation() {
        return screenRotation;
    }

    public void setScreenRotation(int screenRotation) {
        this.screenRotation = screenRotation;
    }
}
