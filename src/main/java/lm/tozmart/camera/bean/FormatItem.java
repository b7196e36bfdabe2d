/*
 * Plain holder for one selectable row: a label, a String id, an int and a checked flag.
 */
package lm.tozmart.camera.bean;

/**
 * 列表选项：摄像头或预览方向
 */
public class FormatItem {
    /**显示文字*/
    private String title;
    /**摄像头id或旋转角度*/
    private String cameraId;
    /**图片格式或旋转角度*/
    private int format;
    /**是否选中*/
    private boolean check;

    public FormatItem(String title, String cameraId, int format, boolean check) {
        this.title = title;
        this.cameraId = cameraId;
        this.format = format;
        this.check = check;
    }

    public String getTitle() {
        return title;
    }

    public String getCameraId() {
        return cameraId;
    }

    public boolean isCheck() {
        return check;
    }

    /**
     * The only setter, so once a row is built its label and id stay fixed.
     */
    public void setCheck(boolean check) {
        this.check = check;
    }
}
