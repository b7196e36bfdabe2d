/*
 * Singleton over the system CameraManager. It lists camera IDs as FormatItem entries, picks an ID
 * for a requested CameraType, builds a choice list of the four preview rotations, and reads a
 * camera's sensor orientation. The manager is fetched only on the first getInstance call, while
 * the stored context is replaced on every call. getCurrentCameraId refreshes cameraList, so
 * getCameraList returns null until it has run once.
 */
package lm.tozmart.camera.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import java.util.ArrayList;
import java.util.List;

import lm.tozmart.camera.bean.CameraType;
import lm.tozmart.camera.bean.FormatItem;

public class CameraUtil {
    private static Context mContext;
    private static volatile CameraUtil instance;
    private static CameraManager manager;
    private List<FormatItem> cameraList;
    private int[] rotations = new int[]{0, 90, 180, 270};

    private CameraUtil() {

    }

    public static CameraUtil getInstance(Context context) {
        mContext = context.getApplicationContext();
        // Double-checked locking on a volatile field, so only one instance and one manager lookup
        // happen even with concurrent first calls.
        if (instance == null) {
            synchronized (CameraUtil.class) {
                if (instance == null) {
                    instance = new CameraUtil();
                    manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
                }
            }
        }
        return instance;
    }

    private String lensOrientationString(int value) {
        switch (value) {
            case CameraCharacteristics.LENS_FACING_BACK:
                return "Back";
            case CameraCharacteristics.LENS_FACING_FRONT:
                return "Front";
            case CameraCharacteristics.LENS_FACING_EXTERNAL:
                return "External";
            default:
                break;
        }
        return "Unknown";
    }

    /**
     * 获取设备所有可预览（BACKWARD_COMPATIBLE）的摄像头
     */
    @SuppressLint("InlinedApi")
    private List<FormatItem> enumerateCameras() {
        // Titles look like "Back JPEG (0)", giving facing, format and ID, and getCurrentCameraId
        // matches against this text.
        List<FormatItem> availableCameras = new ArrayList<>();
        try {
            String[] cameraIds = manager.getCameraIdList();
            for (String cameraId : cameraIds) {
                CameraCharacteristics chars = manager.getCameraCharacteristics(cameraId);
                int[] capabilities = chars.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);

                boolean validCamera = false;
                for (int capability : capabilities) {
                    validCamera |= capability == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE;
                }
                if (validCamera) {
                    String facingString = lensOrientationString(chars.get(CameraCharacteristics.LENS_FACING));
                    availableCameras.add(new FormatItem(facingString + " JPEG (" + cameraId + ")", cameraId, ImageFormat.JPEG, false));
                }

            }
        } catch (CameraAccessException e) {
            // An access failure stops the scan and returns whatever was collected so far, possibly
            // an empty list.
            e.printStackTrace();
        }
        return availableCameras;
    }

    public String getCurrentCameraId(CameraType cameraType) {
        // Rebuilds the list on every call, so any check marks from earlier calls are lost.
        cameraList = enumerateCameras();
        if (cameraList.isEmpty()) {
            // An empty string means no camera was listed; callers must handle it before opening a
            // camera.
            return "";
        }
        if (cameraList.size() == 1) {
            return cameraList.get(0).getCameraId();
        } else {
            int size = cameraList.size();
            for (int i = 0; i < size; i++) {
                FormatItem item = cameraList.get(i);
                String title = item.getTitle();
                if (title.contains(cameraType.getName())) {
                    item.setCheck(true);
                    return item.getCameraId();
                }
            }
            // If no title contains the type's name, the first listed camera is chosen and marked.
            FormatItem formatItem = cameraList.get(0);
            formatItem.setCheck(true);
            return formatItem.getCameraId();
        }
    }

    public CameraManager getCameraManager() {
        return manager;
    }

    public List<FormatItem> getCameraList() {
        return cameraList;
    }

    //旋转角度
    public List<FormatItem> getRotations(String orientation) {
        // Throws NumberFormatException for non-numeric text. The labels read "rotate clockwise N
        // degrees". For "90" only the second item is checked, and a value outside 0/90/180/270
        // leaves none checked.
        int num = Integer.parseInt(orientation);
        List<FormatItem> rotationItems = new ArrayList<>();
        rotationItems.add(new FormatItem("顺时针旋转" + rotations[0] + "度", String.valueOf(rotations[0]), rotations[0], num == rotations[0]));
        rotationItems.add(new FormatItem("顺时针旋转" + rotations[1] + "度", String.valueOf(rotations[1]), rotations[1], num == rotations[1]));
        rotationItems.add(new FormatItem("顺时针旋转" + rotations[2] + "度", String.valueOf(rotations[2]), rotations[2], num == rotations[2]));
        rotationItems.add(new FormatItem("顺时针旋转" + rotations[3] + "度", String.valueOf(rotations[3]), rotations[3], num == rotations[3]));
        return rotationItems;
    }

    /**
     * 获取指定摄像头的方向
     */
    public int getSensorRotation(String cameraId) {
        try {
            return manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SENSOR_ORIENTATION);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        // Returns 0 when the characteristics cannot be read, the same as an unrotated sensor.
        return 0;
    }
}
