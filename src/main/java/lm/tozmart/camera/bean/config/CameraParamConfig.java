/*
 * Stores the camera parameters in SharedPreferences through CameraSpUtils, under the keys from
 * CameraSpKeys. Each getter reads its key and passes the matching field as the fallback. Each
 * setter first updates the field and then writes the same value to storage. The context is static
 * and is set by getInstance, so every stored read or write depends on getInstance having been
 * called first.
 */
package lm.tozmart.camera.bean.config;

import android.content.Context;

import lm.tozmart.camera.util.CameraSpUtils;

import static lm.tozmart.camera.bean.constant.CameraSpKeys.*;

/**
 * 存储相机参数
 */
public class CameraParamConfig {
    /**
     * These field values are the fallbacks handed to CameraSpUtils on each read. A setter replaces
     * its field together with the stored value.
     */
    private String cameraId = "0";
    private int previewOritation = 0;
    private boolean isMirror = false;
    private String photoOritation = "0";
    private Float poseScaleX = 1.0f;
    private Float poseScaleY = 1.0f;
    private Float poseOffsetX = 0.0f;
    private Float poseOffsetY = 0.0f;
    /**
     * This context is shared by every getter and setter for preference access. It is replaced on
     * each getInstance call.
     */
    private static Context mContext;
    private static volatile CameraParamConfig instance;

    /**
     * Every call replaces the shared context with the application's, so no activity is kept and
     * reads and writes go to the app's preferences.
     */
    public static CameraParamConfig getInstance(Context context) {
        mContext = context.getApplicationContext();
        if (instance == null) {
            synchronized (CameraParamConfig.class) {
                if (instance == null) {
                    instance =
                            new CameraParamConfig();
                }
            }
        }
        return SINGLETON.instance;
    }

    /**
     * The JVM creates this holder's instance once, when the nested class is first initialized.
     * Class initialization makes that creation thread-safe.
     */
    static class SINGLETON {
        private static CameraParamConfig instance =
                new CameraParamConfig();
    }

    private CameraParamConfig() {
    }

    public String getCameraId() {
        // The cast expects whatever is stored under this key to be a String.
        return (String) CameraSpUtils.get(mContext, CAMERA_ID, this.cameraId);
    }

    public int getPreviewOritation() {
        // Casting Object to int unboxes an Integer. A value of any other type under this key
        // throws ClassCastException.
        return (int)CameraSpUtils.get(mContext, CAMERA_PREVIEW_ORITATION, this.previewOritation);
    }

    /**
     * The photo orientation is kept as a String, while the preview orientation is an int.
     */
    public String getphotoOritation() {
        return (String)CameraSpUtils.get(mContext, CAMERA_PHOTO_ORITATION, this.photoOritation);
    }

    public boolean getLevelMirrorState() {
        return (boolean)CameraSpUtils.get(mContext, CAMERA_ISMIRROR, this.isMirror);
    }

    public float getPoseScaleX() {
        // The boxed Float field is passed as the fallback. The (float) cast expects a Float back.
        return (float)CameraSpUtils.get(mContext, CAMERA_POSE_SCALEX, this.poseScaleX);
    }

    public float getPoseScaleY() {
        return (float)CameraSpUtils.get(mContext, CAMERA_POSE_SCALEY, this.poseScaleY);
    }

    public float getPoseOffsetX() {
        return (float)CameraSpUtils.get(mContext, CAMERA_POSE_OFFSETX, this.poseOffsetX);
    }

    public float getPoseOffsetY() {
        return (float)CameraSpUtils.get(mContext, CAMERA_POSE_OFFSETY, this.poseOffsetY);
    }

    public void setCameraId(String cameraId) {
        // The field is set before the write, so this object's fallback matches the value just
        // stored.
        this.cameraId = cameraId;
        CameraSpUtils.put(mContext, CAMERA_ID, cameraId);
    }

    public void setPreviewOritation(int previewOritation) {
        this.previewOritation = previewOritation;
        CameraSpUtils.put(mContext, CAMERA_PREVIEW_ORITATION, previewOritation);
    }

    public void setPhotoOritation(String photoOritation) {
        this.photoOritation = photoOritation;
        CameraSpUtils.put(mContext, CAMERA_PHOTO_ORITATION, photoOritation);
    }

    public void setLevelMirrorState(boolean levelMirrorState) {
        this.isMirror = levelMirrorState;
        CameraSpUtils.put(mContext, CAMERA_ISMIRROR, levelMirrorState);
    }

    public void setPoseScaleX(float poseScaleX) {
        this.poseScaleX = poseScaleX;
        CameraSpUtils.put(mContext, CAMERA_POSE_SCALEX, poseScaleX);
    }

    public void setPoseScaleY(float poseScaleY) {
        this.poseScaleY = poseScaleY;
        CameraSpUtils.put(mContext, CAMERA_POSE_SCALEY, poseScaleY);
    }

    public void setPoseOffsetX(float poseOffsetX) {
        this.poseOffsetX = poseOffsetX;
        CameraSpUtils.put(mContext, CAMERA_POSE_OFFSETX, poseOffsetX);
    }

    public void setPoseOffsetY(float poseOffsetY) {
        this.poseOffsetY = poseOffsetY;
        CameraSpUtils.put(mContext, CAMERA_POSE_OFFSETY, poseOffsetY);
    }
}
