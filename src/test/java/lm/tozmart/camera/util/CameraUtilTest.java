/*
 * Checks, under the Robolectric application context, how CameraUtil picks a camera id for a
 * requested facing, lists the device's cameras with the current one marked, reports each camera's
 * sensor rotation, and builds the four rotation choices with the given angle marked. Cameras are
 * added partway through the first test, so each assertion depends on the cameras added before it.
 * Each getCurrentCameraId call also moves the checked mark that getCameraList reports next.
 */
package lm.tozmart.camera.util;

import static org.junit.Assert.assertEquals;

import android.hardware.camera2.CameraCharacteristics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lm.tozmart.camera.StandIns;
import lm.tozmart.camera.bean.CameraType;
import lm.tozmart.camera.bean.FormatItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilTest {
    /**
     * Built for each test instance from the Robolectric application, and shared by every call in
     * that test.
     */
    private final CameraUtil util = CameraUtil.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Flattens each item to its title and camera id, plus " checked" when its check flag is set,
     * so a whole list compares as one list of strings, e.g. "Back JPEG (7) 7 checked".
     */
    private static List<String> describe(List<FormatItem> items) {
        List<String> rows = new ArrayList<>();
        for (FormatItem item : items) {
            rows.add(item.getTitle() + " " + item.getCameraId() + (item.isCheck() ? " checked" : ""));
        }
        return rows;
    }

    @Test
    public void currentCameraIdFollowsTheDevicesCameras() {
        // Before any camera is added, the lookup yields an empty id rather than throwing.
        assertEquals("", util.getCurrentCameraId(CameraType.CAMERA_BACK));
        StandIns.addCamera("5", CameraCharacteristics.LENS_FACING_FRONT, 270);
        // One camera is taken whatever its facing.
        assertEquals("5", util.getCurrentCameraId(CameraType.CAMERA_BACK));
        // Once a back-facing camera exists it wins over the front one; the list keeps the order
        // the cameras were added and marks only the chosen id.
        StandIns.addCamera("7", CameraCharacteristics.LENS_FACING_BACK, 90);
        assertEquals("7", util.getCurrentCameraId(CameraType.CAMERA_BACK));
        assertEquals(Arrays.asList("Front JPEG (5) 5", "Back JPEG (7) 7 checked"), describe(util.getCameraList()));
        // No camera of that facing: the first one is taken and checked.
        assertEquals("5", util.getCurrentCameraId(CameraType.CAMERA_EXTERNAL));
        assertEquals(Arrays.asList("Front JPEG (5) 5 checked", "Back JPEG (7) 7"), describe(util.getCameraList()));
        // Each id reports the rotation it was registered with: 90 for "7" and 270 for "5".
        assertEquals(90, util.getSensorRotation("7"));
        assertEquals(270, util.getSensorRotation("5"));
    }

    @Test
    public void rotationsCheckOnlyTheGivenAngle() {
        // Only an exact match of the angle string checks a row: "90" marks the second row, while
        // "45" matches no row and leaves all four unchecked.
        assertEquals(Arrays.asList("顺时针旋转0度 0", "顺时针旋转90度 90 checked", "顺时针旋转180度 180", "顺时针旋转270度 270"),
                describe(util.getRotations("90")));
        assertEquals(Arrays.asList("顺时针旋转0度 0", "顺时针旋转90度 90", "顺时针旋转180度 180", "顺时针旋转270度 270"),
                describe(util.getRotations("45")));
    }
}
