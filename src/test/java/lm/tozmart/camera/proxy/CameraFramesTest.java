/*
 * Feeds hand-built YUV_420_888 images straight into Camera2Proxy.onImage and checks the RGB Mat
 * the listener receives, pixel by pixel. One test goes through the example Activity and the
 * settings dialogs to show that a camera switch and the mirror setting still reach the view's
 * listener. The other drives a bare proxy through each rotation and mirroring.
 */
package lm.tozmart.camera.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import lm.tozmart.camera.R;
import lm.tozmart.camera.StandIns;
import lm.tozmart.camera.example.ExampleActivity;
import lm.tozmart.camera.render.CameraRender;
import lm.tozmart.camera.widget.CameraView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraFramesTest {
    /**
     * Expected RGB values, one per channel, for the frame's single white pixel and its black ones.
     */
    private static final double[] WHITE = {255, 255, 255};
    private static final double[] BLACK = {0, 0, 0};
    private final List<Mat> frames = new ArrayList<>();

    /**
     * A 4x2 YUV_420_888 frame as a camera gives it: padded Y rows, interleaved U and V. Its
     * top-left pixel is white, the rest black.
     */
    private static Image frame() {
        // Row 0 is 235 then three 16s, and row 1 is four 16s; each row is followed by two padding
        // bytes that yuvToRgb must skip.
        ByteBuffer y = ByteBuffer.wrap(new byte[]{(byte) 235, 16, 16, 16, 0, 0, 16, 16, 16, 16, 0, 0});
        // The same chroma value in all four bytes, so the Y values alone make each pixel white or
        // black.
        ByteBuffer uv = ByteBuffer.wrap(new byte[]{(byte) 128, (byte) 128, (byte) 128, (byte) 128});
        // U and V share one buffer with a pixel stride of 2, as interleaved planes do; each reads
        // bytes 0 and 2.
        Image.Plane[] planes = {plane(y, 6, 1), plane(uv, 4, 2), plane(uv.duplicate(), 4, 2)};
        return new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return 4; }
            @Override public int getHeight() { return 2; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Image.Plane[] getPlanes() { return planes; }
            @Override public void close() { }
        };
    }

    private static Image.Plane plane(ByteBuffer buffer, int rowStride, int pixelStride) {
        return new Image.Plane() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return pixelStride; }
            @Override public ByteBuffer getBuffer() { return buffer; }
        };
    }

    private Mat lastFrame(Camera2Proxy proxy) {
        int count = frames.size();
        // Calls onImage directly on this thread, so the listener has already run when it returns.
        proxy.onImage(frame());
        assertEquals(count + 1, frames.size());
        return frames.get(count);
    }

    @After
    public void restoreSettings() {
        StandIns.restoreSettings();
    }

    @Test
    public void framesReachTheViewsListenerAlsoAfterACameraSwitchAndAMirrorChange() throws Exception {
        StandIns.addCameras();
        CameraView view = Robolectric.buildActivity(ExampleActivity.class).setup().get().cameraView;
        view.setOnCameraFrameListener(frames::add);
        CameraRender render = StandIns.startGl(view, 480, 800);
        Camera2Proxy proxy = StandIns.field(render, "mCameraHelper");
        // With the restored default settings, the frame arrives unturned and unmirrored.
        Mat mat = lastFrame(proxy);
        assertEquals(4, mat.cols());
        assertEquals(2, mat.rows());
        assertArrayEquals(WHITE, mat.get(0, 0), 0);
        assertArrayEquals(BLACK, mat.get(0, 1), 0);
        assertArrayEquals(BLACK, mat.get(1, 3), 0);

        // Switch to the front camera from the settings: its new proxy hands frames on.
        Dialog cameras = StandIns.openFromSheet(view, R.id.constrait_camera)[1];
        // Picks row index 1 of the laid-out camera list, then confirms.
        StandIns.list(cameras).getChildAt(1).performClick();
        cameras.findViewById(R.id.btn_confirm).performClick();
        Camera2Proxy front = StandIns.field(render, "mCameraHelper");
        assertArrayEquals(WHITE, lastFrame(front).get(0, 0), 0);

        // Mirror on from the settings: the frames are mirrored too.
        Dialog other = StandIns.openFromSheet(view, R.id.constrait_other)[1];
        other.findViewById(R.id.constrait_vertical_mirror).performClick();
        other.findViewById(R.id.btn_confirm).performClick();
        // Mirroring moves the white pixel from column 0 to column 3 of the 4-wide row.
        assertArrayEquals(WHITE, lastFrame(front).get(0, 3), 0);
        assertArrayEquals(BLACK, lastFrame(front).get(0, 0), 0);
    }

    @Test
    public void framesTurnClockwiseByThePreviewRotation() {
        // Loads OpenCV's native library for the Mat work in onImage, and fails the test if it
        // can't.
        assertTrue(OpenCVLoader.initDebug());
        // A bare proxy: onImage needs no thread, camera or texture.
        Camera2Proxy proxy = new Camera2Proxy(RuntimeEnvironment.getApplication());
        proxy.setOnCameraFrameListener(frames::add);
        proxy.setCameraOritation(90);
        // At 90 the 4x2 frame turns 2 wide and 4 tall, and the top-left white pixel goes to row 0,
        // column 1.
        Mat mat = lastFrame(proxy);
        assertEquals(2, mat.cols());
        assertEquals(4, mat.rows());
        assertArrayEquals(WHITE, mat.get(0, 1), 0);
        proxy.setCameraOritation(180);
        // At 180 the pixel ends bottom-right, at row 1, column 3.
        assertArrayEquals(WHITE, lastFrame(proxy).get(1, 3), 0);
        proxy.setCameraOritation(270);
        mat = lastFrame(proxy);
        assertEquals(4, mat.rows());
        // At 270 the pixel ends bottom-left, at row 3, column 0.
        assertArrayEquals(WHITE, mat.get(3, 0), 0);
        proxy.setLevelMirrorState(true);
        // Mirroring on top of 270 moves the pixel to column 1 of the same row.
        assertArrayEquals(WHITE, lastFrame(proxy).get(3, 1), 0);
    }
}
