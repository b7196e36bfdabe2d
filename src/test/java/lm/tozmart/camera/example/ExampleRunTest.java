package lm.tozmart.camera.example;

import static org.junit.Assert.assertEquals;

import android.util.Log;
import android.util.Size;

import lm.tozmart.camera.StandIns;
import lm.tozmart.camera.bean.config.CameraParamConfig;
import lm.tozmart.camera.proxy.Camera2Proxy;
import lm.tozmart.camera.render.CameraRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the example as a phone would: two stand-in cameras, the Activity's lifecycle, the GL
 * thread's calls, then a photo. Its log is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunTest {

    @Test
    public void startsThePreviewOnTheBackCamera() throws Exception {
        ShadowLog.stream = System.out;
        StandIns.addCameras();
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        assertEquals("0", CameraParamConfig.getInstance(activity).getCameraId());

        CameraRender render = StandIns.startGl(activity.cameraView, 480, 800);
        Camera2Proxy proxy = StandIns.field(render, "mCameraHelper");
        StandIns.waitFor(() -> StandIns.field(proxy, "mCaptureSession") != null);
        // 1280x720 is the smallest stream that covers 800x480; its height fills the view.
        assertEquals(new Size(1280, 720), proxy.getPreviewSize());
        assertEquals(new Size(1422, 800), activity.cameraView.getPreviewSize());

        activity.cameraView.takingPhoto();
        render.onDrawFrame(null);
        Log.i("ExampleRun", "preview " + activity.cameraView.getPreviewSize());
        controller.pause().stop().destroy();
        ShadowLog.stream = null;
    }
}
