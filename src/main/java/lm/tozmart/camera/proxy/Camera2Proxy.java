/*
 * Camera2 helper that CameraRender drives. It opens the camera on a background thread and, once
 * the camera is open and a SurfaceTexture is set, whichever comes last, streams the preview into
 * that SurfaceTexture and into an ImageReader. Each YUV image of the reader becomes an RGB Mat,
 * turned clockwise by the preview rotation and mirrored while the mirror state is on, for the
 * OnCameraFrameListener.
 */
package lm.tozmart.camera.proxy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Arrays;

import lm.tozmart.camera.listener.OnCameraFrameListener;
import lm.tozmart.camera.util.CameraUtil;
import lm.tozmart.camera.util.MatUtil;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Camera2Proxy {
    private static final String TAG = "Camera2Proxy";
    /**
     * Taken from CameraUtil's singleton and used both to read stream sizes and to open the camera.
     */
    private final CameraManager mCameraManager;
    /**
     * Set in onOpened and cleared on disconnect, error or onPause; startPreview needs it non-null.
     */
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private ImageReader mImageReader;
    /**
     * Kept through onPause, so reopening the camera restarts the preview without setting the
     * texture again.
     */
    private SurfaceTexture mSurfaceTexture;
    /**
     * Chosen by setUpCamera; startPreview reads its width and height, so it must be set before the
     * camera opens.
     */
    private Size mPreviewSize;
    private HandlerThread mBackgroundThread;
    /**
     * Null before onResume and after onDestroy; camera callbacks, the reader listener and deferred
     * texture updates all run on it.
     */
    private Handler mBackgroundHandler;
    private int mCameraOritation = 0;   //帧的顺时针旋转角度
    private boolean isLevelMirror = false;  //帧水平镜像
    /**
     * When null, onImage skips the conversion and only closes the image.
     */
    private OnCameraFrameListener mFrameListener;

    public Camera2Proxy(Context context) {
        // The manager that CameraUtil lists the cameras from.
        mCameraManager = CameraUtil.getInstance(context).getCameraManager();
    }

    /**
     * Only 90, 180 and 270 turn the frame in onImage; any other value leaves it as captured.
     */
    public void setCameraOritation(int oritation) {
        mCameraOritation = oritation;
    }

    public void setLevelMirrorState(boolean isMirror) {
        isLevelMirror = isMirror;
    }

    public void setOnCameraFrameListener(OnCameraFrameListener frameListener) {
        mFrameListener = frameListener;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // With no thread yet, the texture is only stored; onOpened, which comes later, starts the
        // preview with it.
        if (mBackgroundHandler == null) {
            mSurfaceTexture = surfaceTexture;
            return;
        }
        // On the camera's thread, so that the preview starts once whether camera or texture is last.
        mBackgroundHandler.post(() -> {
            mSurfaceTexture = surfaceTexture;
            startPreview();
        });
    }

    /**
     * Picks the smallest SurfaceTexture output size that covers the view, else the largest one;
     * the camera gives sizes with the long side as width.
     */
    public void setUpCamera(int viewWidth, int viewHeight, String cameraId) {
        try {
            StreamConfigurationMap map = mCameraManager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Example: a 480x800 view gives 800 and 480; of 640x480 and 1280x720, only 1280x720
            // has a width of at least 800, so it is chosen.
            int longSide = Math.max(viewWidth, viewHeight);
            int shortSide = Math.min(viewWidth, viewHeight);
            Size cover = null;
            Size largest = null;
            for (Size size : map.getOutputSizes(SurfaceTexture.class)) {
                if (largest == null || area(size) > area(largest)) {
                    largest = size;
                }
                if (size.getWidth() >= longSide && size.getHeight() >= shortSide
                        && (cover == null || area(size) < area(cover))) {
                    cover = size;
                }
            }
            // Not assigned at all when the camera can't be queried; null if the camera lists no
            // sizes.
            mPreviewSize = cover != null ? cover : largest;
        } catch (CameraAccessException e) {
            Log.e(TAG, "setUpCamera", e);
        }
    }

    private static int area(Size size) {
        return size.getWidth() * size.getHeight();
    }

    public Size getPreviewSize() {
        return mPreviewSize;
    }

    @SuppressLint("MissingPermission")
    public void openCamera(String cameraId) {
        // A proxy made on a camera switch had no onResume.
        onResume();
        try {
            // Callbacks arrive on the background thread passed below, the same thread that runs
            // deferred texture updates and frame conversion.
            mCameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    mCameraDevice = camera;
                    // Starts only if the texture has already arrived; otherwise setSurfaceTexture
                    // starts it.
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // Closing releases the device, and nulling it makes a later startPreview
                    // return early.
                    camera.close();
                    mCameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    Log.e(TAG, "camera error " + error);
                    camera.close();
                    mCameraDevice = null;
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "openCamera", e);
        }
    }

    //预览输出到SurfaceTexture和ImageReader
    private void startPreview() {
        // Whichever of camera and texture arrives second passes this check; the first to arrive
        // returns here.
        if (mCameraDevice == null || mSurfaceTexture == null) {
            return;
        }
        // Sizes the texture's buffers to the chosen preview size, so the camera can stream into it
        // at that size.
        mSurfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        Surface surface = new Surface(mSurfaceTexture);
        // Holds two images at most; acquireLatestImage drops older pending ones, and each image
        // must be closed before the reader hands out more.
        mImageReader = ImageReader.newInstance(mPreviewSize.getWidth(), mPreviewSize.getHeight(),
                ImageFormat.YUV_420_888, 2);
        // acquireLatestImage can return null when nothing is queued, and onImage ignores that
        // case.
        mImageReader.setOnImageAvailableListener(reader -> onImage(reader.acquireLatestImage()),
                mBackgroundHandler);
        try {
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Both surfaces are request targets and also session outputs; a target outside the
            // session's list would be rejected.
            builder.addTarget(surface);
            builder.addTarget(mImageReader.getSurface());
            mCameraDevice.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            mCaptureSession = session;
                            try {
                                // Repeats the preview request until the session is closed; no
                                // per-capture callback is needed.
                                session.setRepeatingRequest(builder.build(), null, mBackgroundHandler);
                            } catch (CameraAccessException e) {
                                Log.e(TAG, "setRepeatingRequest", e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Log.e(TAG, "capture session configuration failed");
                        }
                    }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "startPreview", e);
        }
    }

    //YUV帧转RGB，旋转、镜像后交给监听
    void onImage(Image image) {
        if (image == null) {
            return;
        }
        if (mFrameListener != null) {
            Mat frame = yuvToRgb(image);
            if (mCameraOritation == 90) {
                frame = MatUtil.rotateRight(frame);
            } else if (mCameraOritation == 270) {
                frame = MatUtil.rotateLeft(frame);
            } else if (mCameraOritation == 180) {
                frame = MatUtil.rotateRight(MatUtil.rotateRight(frame));
            }
            // Mirroring comes after turning, so it flips the turned frame: at 270 the pixel at row
            // 3, column 0 moves to column 1.
            if (isLevelMirror) {
                frame = MatUtil.flipMat(frame);
            }
            mFrameListener.onCameraFrame(frame);
        }
        // Closed even without a listener, which frees one of the reader's two slots.
        image.close();
    }

    // Copies the Y, U and V planes, whatever their row and pixel strides, into one I420 buffer.
    private static Mat yuvToRgb(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Full-size Y plus quarter-size U and V: a 4x2 image needs 8 + 2 + 2 = 12 bytes.
        byte[] i420 = new byte[width * height * 3 / 2];
        int offset = 0;
        Image.Plane[] planes = image.getPlanes();
        for (int p = 0; p < 3; p++) {
            // Plane 0 is Y at full size; planes 1 and 2 are U and V at half width and half height.
            int shift = p == 0 ? 0 : 1;
            ByteBuffer buffer = planes[p].getBuffer();
            int rowStride = planes[p].getRowStride();
            int pixelStride = planes[p].getPixelStride();
            for (int row = 0; row < height >> shift; row++) {
                for (int col = 0; col < width >> shift; col++) {
                    // Absolute reads skip row padding and interleaving without moving the buffer's
                    // position. For example, with a row stride of 6, Y row 1 starts at byte 6, and
                    // with a pixel stride of 2 the second U sample is at byte 2.
                    i420[offset++] = buffer.get(row * rowStride + col * pixelStride);
                }
            }
        }
        // Y rows come first, then U, then V, at one byte per sample, which is the layout the I420
        // conversion expects.
        Mat yuv = new Mat(height * 3 / 2, width, CvType.CV_8UC1);
        yuv.put(0, 0, i420);
        Mat rgb = new Mat();
        Imgproc.cvtColor(yuv, rgb, Imgproc.COLOR_YUV2RGB_I420);
        return rgb;
    }

    public void onResume() {
        // Does nothing if a thread exists; openCamera calls it too, so one thread serves until
        // onDestroy.
        if (mBackgroundThread != null) {
            return;
        }
        mBackgroundThread = new HandlerThread(TAG);
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    public void onPause() {
        // Closes the session before its device; the thread and the texture stay for a later
        // openCamera.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    public void onDestroy() {
        if (mBackgroundThread != null) {
            // quitSafely lets queued tasks finish; nulling the handler makes setSurfaceTexture
            // only store again and lets onResume start a new thread.
            mBackgroundThread.quitSafely();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
    }
}
