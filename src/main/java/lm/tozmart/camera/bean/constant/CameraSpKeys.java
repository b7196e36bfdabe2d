package lm.tozmart.camera.bean.constant;

/**
 * 相机页面SharedPreference键。
 */
public class CameraSpKeys {
    /**存储摄像头id*/
    public static final String CAMERA_ID = "camera_id";
    /**设置预览方向*/
    public static final String CAMERA_PREVIEW_ORITATION = "camera_preview_oritation";
    /**拍照方向*/
    public static final String CAMERA_PHOTO_ORITATION = "camera_photo_oritation";
    /**将画面水平翻转*/
    public static final String CAMERA_ISMIRROR = "camera_isMirror";
    /**X轴缩放比例*/
    public static final String CAMERA_POSE_SCALEX = "camera_pose_scalex";
    /**Y轴缩放比例*/
    public static final String CAMERA_POSE_SCALEY = "camera_pose_scaley";
    /**X轴偏移*/
    public static final String CAMERA_POSE_OFFSETX = "camera_pose_offsetx";
    /**Y轴偏移*/
    public static final String CAMERA_POSE_OFFSETY = "camera_pose_offsety";
}
