package lm.tozmart.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import lm.tozmart.camera.bean.config.CameraParamConfig;
import lm.tozmart.camera.render.CameraRender;
import lm.tozmart.camera.widget.CameraView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * Stand-ins for the device and the GL thread, shared by the example run and the tests: cameras
 * added to Robolectric's camera manager, the renderer's GL callbacks, a user's taps on the
 * settings, and a look at private state.
 */
public final class StandIns {
    /** A back camera "0" and a front camera "1", each streaming 640x480 and 1280x720. */
    public static void addCameras() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 270);
    }

    public static void addCamera(String id, int facing, int sensorOrientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(640, 480)).addOutputSize(new Size(1280, 720)).build());
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        shadowOf(manager).addCamera(id, characteristics);
    }

    /** The settings singleton outlives a test in Robolectric's sandbox: put the defaults back. */
    public static void restoreSettings() {
        CameraParamConfig config = CameraParamConfig.getInstance(RuntimeEnvironment.getApplication());
        config.setCameraId("0");
        config.setPreviewOritation(0);
        config.setPhotoOritation("0");
        config.setLevelMirrorState(false);
        config.setPoseScaleX(1.0f);
        config.setPoseOffsetY(0.0f);
    }

    /** What the GL thread calls once the view's surface exists, then one frame. */
    public static CameraRender startGl(CameraView view, int width, int height) {
        CameraRender render = field(view, "renderer");
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, width, height);
        render.onDrawFrame(null);
        return render;
    }

    /** Taps the settings button, then the sheet's row; gives the sheet and the dialog it opens. */
    public static Dialog[] openFromSheet(CameraView view, int row) {
        view.findViewById(R.id.imagesetting).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return new Dialog[]{sheet, ShadowDialog.getLatestDialog()};
    }

    /** A dialog's list, laid out as the screen would lay it out. */
    public static RecyclerView list(Dialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    /** Waits for the camera's background thread, idling the main looper meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
