/*
 * Checks that CameraParamConfig returns its defaults when nothing is stored, and that each
 * setter's value comes back through a new getInstance call and reaches the SharedPreferences file
 * itself. The After method restores the defaults, so later tests in the same sandbox start from
 * them.
 */
package lm.tozmart.camera.bean.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import lm.tozmart.camera.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraParamConfigTest {
    /**
     * The Robolectric application, the same context on which StandIns restores the settings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAreStoredTypedWithDefaultsWhenUnset() {
        // Defaults: camera "0", preview rotation 0, photo rotation "0", mirror off, scale 1 and
        // offset 0.
        CameraParamConfig config = CameraParamConfig.getInstance(context);
        assertEquals("0", config.getCameraId());
        assertEquals(0, config.getPreviewOritation());
        assertEquals("0", config.getphotoOritation());
        assertFalse(config.getLevelMirrorState());
        assertEquals(1.0f, config.getPoseScaleX(), 0);
        assertEquals(0.0f, config.getPoseOffsetY(), 0);

        config.setCameraId("1");
        config.setPreviewOritation(270);
        config.setPhotoOritation("90");
        config.setLevelMirrorState(true);
        // Non-default values, including a negative offset, so a value stuck at its default would
        // fail the test.
        config.setPoseScaleX(0.5f);
        config.setPoseOffsetY(-3.5f);
        CameraParamConfig again = CameraParamConfig.getInstance(context);
        assertEquals("1", again.getCameraId());
        assertEquals(270, again.getPreviewOritation());
        assertEquals("90", again.getphotoOritation());
        assertTrue(again.getLevelMirrorState());
        assertEquals(0.5f, again.getPoseScaleX(), 0);
        assertEquals(-3.5f, again.getPoseOffsetY(), 0);
        // The stored values, not the singleton's fields, are what a new process reads.
        assertEquals(270, context.getSharedPreferences("camera_param_config", Context.MODE_PRIVATE)
                .getInt("camera_preview_oritation", 0));
    }

    @After
    public void restoreSettings() {
        StandIns.restoreSettings();
    }
}
