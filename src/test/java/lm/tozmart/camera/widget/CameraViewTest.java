/*
 * Drives the example activity's CameraView end to end under Robolectric. Before each test it
 * registers the cameras, starts the activity and GL rendering at 480 by 800, and waits until the
 * renderer's Camera2 proxy has a capture session. Tests then tap through the settings sheet and
 * its dialogs and check four results: the stored CameraParamConfig values, the change callbacks
 * collected in changes, which camera the proxy opens, and the quad the renderer draws on the next
 * frame. Stored settings are restored after each test because they survive an activity restart and
 * would otherwise leak into later tests.
 */
package lm.tozmart.camera.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.camera2.CameraDevice;
import android.os.Looper;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import lm.tozmart.camera.R;
import lm.tozmart.camera.StandIns;
import lm.tozmart.camera.bean.config.CameraParamConfig;
import lm.tozmart.camera.example.ExampleActivity;
import lm.tozmart.camera.proxy.Camera2Proxy;
import lm.tozmart.camera.render.CameraRender;
import lm.tozmart.camera.util.VertexRotationUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {
    /**
     * Same corner order as the renderer's quad; expected vertices are built by passing it through
     * VertexRotationUtil.
     */
    private static final float[] QUAD = {-1, -1, -1, 1, 1, 1, 1, -1};
    private ActivityController<ExampleActivity> controller;
    private CameraView view;
    private CameraRender render;
    /**
     * Each value passed to the settings-changed listener, in order; tests count entries to tell
     * whether a confirm counted as a change.
     */
    private final List<Boolean> changes = new ArrayList<>();

    @Before
    public void startExample() throws Exception {
        StandIns.addCameras();
        start();
    }

    /**
     * Also used for the restart in the mirror test, so view, render and the listener are taken
     * anew from the new activity each time.
     */
    private void start() throws Exception {
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        view = controller.get().cameraView;
        view.setOnCameraSettingChangedListener(changes::add);
        render = StandIns.startGl(view, 480, 800);
        // The session opens asynchronously; tests that inspect the camera rely on this wait.
        StandIns.waitFor(() -> session(proxy()) != null);
    }

    @After
    public void restoreSettings() {
        StandIns.restoreSettings();
    }

    /**
     * Read anew on each call, because a camera switch may leave the renderer holding a different
     * proxy.
     */
    private Camera2Proxy proxy() {
        return StandIns.field(render, "mCameraHelper");
    }

    private static Object session(Camera2Proxy proxy) {
        return StandIns.field(proxy, "mCaptureSession");
    }

    private static CameraDevice camera(Camera2Proxy proxy) {
        return StandIns.field(proxy, "mCameraDevice");
    }

    /**
     * Copies through a duplicate so the renderer's buffer position is left as it was.
     */
    private float[] drawnQuad() {
        FloatBuffer buffer = StandIns.field(render, "mVertexData");
        float[] quad = new float[8];
        buffer.duplicate().get(quad);
        return quad;
    }

    /** Taps the settings button, then the sheet's row: the sheet closes and the row's dialog shows. */
    private Dialog openFromSheet(int row) {
        Dialog[] dialogs = StandIns.openFromSheet(view, row);
        assertFalse(dialogs[0].isShowing());
        assertNotSame(dialogs[0], dialogs[1]);
        assertTrue(dialogs[1].isShowing());
        return dialogs[1];
    }

    /** Each row's words, with "*" where its mark shows icon_right. */
    private static List<String> rows(Dialog dialog) {
        RecyclerView list = StandIns.list(dialog);
        List<String> rows = new ArrayList<>();
        // Only rows currently laid out as children are read; all four rotation rows fit on the
        // 800-pixel screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txt_camera_desc)).getText() + (checked(row, R.id.checkBox) ? " *" : ""));
        }
        return rows;
    }

    private static void tapRow(Dialog dialog, int position) {
        StandIns.list(dialog).getChildAt(position).performClick();
    }

    private static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Runs the main-thread work posted by the confirm click before the dialog's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static boolean checked(Dialog dialog, int image) {
        return checked(dialog.getWindow().getDecorView(), image);
    }

    private static boolean checked(View parent, int image) {
        // A mark counts as checked only when its drawable was made from icon_right; any other
        // drawable counts as unchecked.
        ImageView mark = parent.findViewById(image);
        return shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.icon_right;
    }

    @Test
    public void lifecycleStartsOpenCvAndReopensTheCameraAfterAPause() throws Exception {
        // A Mat already set after setup shows OpenCV was started along with the view.
        assertNotNull(StandIns.field(view, "imageMat"));
        Camera2Proxy proxy = proxy();
        assertEquals("0", camera(proxy).getId());
        // Pausing closes both device and session; resume reopens the same camera "0" once a new
        // session arrives.
        controller.pause();
        assertNull(camera(proxy));
        assertNull(session(proxy));
        controller.resume();
        StandIns.waitFor(() -> session(proxy) != null);
        assertEquals("0", camera(proxy).getId());
    }

    @Test
    public void settingsSheetSpansTheScreenAtTheBottomAndEachRowOpensItsDialog() {
        view.findViewById(R.id.imagesetting).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The sheet sits at the bottom, and its rows' container is as wide as the screen in
        // pixels.
        assertEquals(Gravity.BOTTOM, sheet.getWindow().getAttributes().gravity);
        View rows = (View) sheet.findViewById(R.id.constrait_camera).getParent();
        assertEquals(view.getResources().getDisplayMetrics().widthPixels, rows.getLayoutParams().width);
        assertNotNull(openFromSheet(R.id.constrait_camera).findViewById(R.id.recycler_view));
        assertNotNull(openFromSheet(R.id.constrait_direction).findViewById(R.id.recycler_view));
        assertNotNull(openFromSheet(R.id.constrait_other).findViewById(R.id.image_vertical_checked));
    }

    @Test
    public void switchingCameraReopensThePreviewOnTheChosenCamera() throws Exception {
        Dialog dialog = openFromSheet(R.id.constrait_camera);
        // The stored camera "0" is checked at first, and tapping row 1 moves the mark before any
        // confirm.
        assertEquals(List.of("Back JPEG (0) *", "Front JPEG (1)"), rows(dialog));
        tapRow(dialog, 1);
        assertEquals(List.of("Back JPEG (0)", "Front JPEG (1) *"), rows(dialog));
        Camera2Proxy old = proxy();
        confirm(dialog);
        // One confirmed switch gives exactly one callback, with true.
        assertEquals(List.of(true), changes);
        assertEquals("1", CameraParamConfig.getInstance(view.getContext()).getCameraId());
        // Confirming closes the old proxy's device before the new camera opens.
        assertNull(camera(old));
        // The new camera's preview starts with the SurfaceTexture that the next frame makes.
        render.onDrawFrame(null);
        StandIns.waitFor(() -> session(proxy()) != null);
        assertEquals("1", camera(proxy()).getId());
    }

    @Test
    public void cameraDialogConfirmsTheStoredCameraUntilARowIsTapped() {
        // Confirming without tapping a row keeps the same proxy on camera "0" and fires no
        // callback.
        Dialog dialog = openFromSheet(R.id.constrait_camera);
        Camera2Proxy proxy = proxy();
        confirm(dialog);
        assertTrue(changes.isEmpty());
        assertEquals(proxy, proxy());
        assertEquals("0", camera(proxy).getId());
    }

    @Test
    public void turningThePreviewStoresRotatesAndRefits() {
        // Before turning, the preview matches the 800-pixel surface height and runs wider than the
        // screen; after the 90 degree turn it fits the 480-pixel width instead.
        assertEquals(new Size(1422, 800), view.getPreviewSize());
        Dialog dialog = openFromSheet(R.id.constrait_direction);
        assertEquals(List.of("顺时针旋转0度 *", "顺时针旋转90度", "顺时针旋转180度", "顺时针旋转270度"), rows(dialog));
        tapRow(dialog, 1);
        confirm(dialog);
        assertEquals(List.of(true), changes);
        assertEquals(90, CameraParamConfig.getInstance(view.getContext()).getPreviewOritation());
        // The turned quad reaches the vertex buffer only when the next frame is drawn.
        render.onDrawFrame(null);
        assertArrayEquals(VertexRotationUtil.rotate(QUAD, 90), drawnQuad(), 0);
        assertEquals(new Size(480, 799), view.getPreviewSize());

        // The stored angle is checked next time; confirming it again changes nothing.
        dialog = openFromSheet(R.id.constrait_direction);
        assertEquals(List.of("顺时针旋转0度", "顺时针旋转90度 *", "顺时针旋转180度", "顺时针旋转270度"), rows(dialog));
        confirm(dialog);
        // Confirming the angle already stored adds no second entry to changes.
        assertEquals(List.of(true), changes);
    }

    @Test
    public void otherSettingsShowGridLinesAndMirrorThePreview() throws Exception {
        LineView lines = view.findViewById(R.id.lineview);
        assertEquals(View.GONE, lines.getVisibility());
        Dialog dialog = openFromSheet(R.id.constrait_other);
        assertFalse(checked(dialog, R.id.image_show_gride_line));
        assertFalse(checked(dialog, R.id.image_vertical_checked));
        dialog.findViewById(R.id.constrait_show_gride_line).performClick();
        confirm(dialog);
        assertEquals(View.VISIBLE, lines.getVisibility());
        // Grid lines alter no camera setting, so showing them fires no callback.
        assertTrue(changes.isEmpty());

        dialog = openFromSheet(R.id.constrait_other);
        dialog.findViewById(R.id.constrait_vertical_mirror).performClick();
        assertTrue(checked(dialog, R.id.image_vertical_checked));
        confirm(dialog);
        assertEquals(List.of(true), changes);
        assertTrue(CameraParamConfig.getInstance(view.getContext()).getLevelMirrorState());
        render.onDrawFrame(null);
        // Mirroring is drawn as flip with the first flag set.
        assertArrayEquals(VertexRotationUtil.flip(QUAD, true, false), drawnQuad(), 0);

        // A new rotation keeps the mirror state.
        dialog = openFromSheet(R.id.constrait_direction);
        tapRow(dialog, 2);
        confirm(dialog);
        render.onDrawFrame(null);
        // The quad is turned first and then flipped, so the new angle is applied without losing
        // the mirror.
        assertArrayEquals(VertexRotationUtil.flip(VertexRotationUtil.rotate(QUAD, 180), true, false), drawnQuad(), 0);

        // After a restart the stored mirror state is applied and shown, as are grid lines set in code.
        controller.pause().stop().destroy();
        start();
        // Grid lines turned on in code before the dialog opens show as checked in it.
        view.isShowGridLine(true);
        assertArrayEquals(VertexRotationUtil.flip(VertexRotationUtil.rotate(QUAD, 180), true, false), drawnQuad(), 0);
        dialog = openFromSheet(R.id.constrait_other);
        assertTrue(checked(dialog, R.id.image_vertical_checked));
        assertTrue(checked(dialog, R.id.image_show_gride_line));
        dialog.findViewById(R.id.constrait_vertical_mirror).performClick();
        confirm(dialog);
        // A second tap on the mirror row clears the stored state.
        assertFalse(CameraParamConfig.getInstance(view.getContext()).getLevelMirrorState());
    }

    @Test
    public void takingAPhotoReadsBackTheNextFrame() {
        List<ByteBuffer> photos = new ArrayList<>();
        view.setOnTakingPhotoListener(photos::add);
        view.takingPhoto();
        // No buffer arrives until a frame is drawn; then exactly one arrives, four bytes for each
        // pixel of the 480x800 surface.
        assertTrue(photos.isEmpty());
        render.onDrawFrame(null);
        assertEquals(1, photos.size());
        assertEquals(480 * 800 * 4, photos.get(0).remaining());
    }
}
