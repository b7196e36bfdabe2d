/*
 * Wraps a GL camera preview, a grid-line overlay and a settings button in one FrameLayout that is
 * set up through chained setters. initCamera calls them in the order they depend on: the activity
 * first for CameraUtil, then the camera id, then the rotation, which creates the renderer through
 * GLCameraView.init, and last the mirror flag, which is ignored while no renderer exists. The
 * settings button opens a bottom dialog with three choices: camera, preview rotation, or mirror
 * and grid line. Each accepted change notifies the settings listener, is stored in
 * CameraParamConfig and is passed to the renderer. The host forwards its lifecycle calls, and
 * onResume also loads OpenCV.
 */
package lm.tozmart.camera.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lm.tozmart.camera.R;
import lm.tozmart.camera.bean.CameraSettingInfo;
import lm.tozmart.camera.bean.CameraType;
import lm.tozmart.camera.bean.config.CameraParamConfig;
import lm.tozmart.camera.dialog.BottomDialog;
import lm.tozmart.camera.dialog.CameraDialog;
import lm.tozmart.camera.listener.OnCameraFrameListener;
import lm.tozmart.camera.listener.OnCameraMirrorListener;
import lm.tozmart.camera.listener.OnCameraSelectListener;
import lm.tozmart.camera.listener.OnCameraSettingChangedListener;
import lm.tozmart.camera.listener.OnCameraSettingListener;
import lm.tozmart.camera.listener.OnTakingPhotoListener;
import lm.tozmart.camera.render.CameraRender;
import lm.tozmart.camera.util.CameraUtil;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;

public class CameraView extends FrameLayout {

    private Activity mActivity = null;
    /**
     * Used as-is until setCameraType or setCameraId replaces it; renderer creation and camera
     * switching both skip empty ids.
     */
    private String cameraId = "0";
    /**
     * Kept as text because the rotation dialog returns strings; it is parsed with Integer.parseInt
     * wherever the renderer needs a number.
     */
    private String defaultRotation = "0";
    /**
     * Stays null until setDefaultRotation runs with a non-empty camera id, and every public
     * forwarding method checks it first.
     */
    private CameraRender renderer = null;
    private CameraSettingInfo cameraSettingInfo;
    private boolean isShowSettingButton = false;
    private boolean isShowGridLine = false;
    private boolean defaultVerticalState = false;
    private ImageButton imagesetting = null;
    private GLCameraView glcameraview = null;
    private LineView lineview = null;
    private Mat imageMat;
    /**
     * Set by onPause so that the next onResume reopens the camera; the first resume does not open
     * it here.
     */
    private boolean isStop = false;
    /**
     * Passed to CameraDialog so it knows which kind of list it is showing.
     */
    private static final int TYPE_DIALOG_CAMERA = 1;
    private static final int TYPE_DIALOG_ORITATION = 2;
    private OnCameraSettingChangedListener onChangeListener;

    public CameraView(@NonNull Context context) {
        super(context);
        initView();
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initOpencv() {
        // initDebug tries to load the OpenCV native libraries packaged with the app. Only if that
        // fails is the asynchronous manager-based load started; otherwise the callback is called
        // directly with SUCCESS, so both paths end in the same handler.
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync("4.0.1", mActivity, mLoaderCallback);
        } else {
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    public CameraView setActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public CameraView setCameraType(CameraType cameraType) {
        // CameraUtil is built from mActivity, so setActivity must come first. An empty or null
        // result is not saved to the config, but it does replace cameraId, which then stops
        // setDefaultRotation from creating a renderer.
        cameraId = CameraUtil.getInstance(mActivity).getCurrentCameraId(cameraType);
        if (!TextUtils.isEmpty(cameraId)) {
            CameraParamConfig.getInstance(getContext()).setCameraId(cameraId);
        }
        return this;
    }

    public CameraView setCameraId(String cameraId) {
        this.cameraId = cameraId;
        return this;
    }

    public CameraView setDefaultRotation(int rotation) {
        this.defaultRotation = String.valueOf(rotation);
        if (!TextUtils.isEmpty(cameraId)) {
            // Each call builds a new renderer from the current cameraId, so the camera must be
            // chosen before this call. For example, initCamera passes the id found for CAMERA_BACK
            // and the rotation stored in the config.
            renderer = glcameraview.init(cameraId, rotation);
        }
        return this;
    }

    /**
     * The flag is passed to the renderer unchanged and recorded as the state that the settings
     * show. This does nothing until the renderer exists.
     */
    public CameraView isMirror(boolean isVertical) {
        if (null != renderer) {
            renderer.isMirror(isVertical);
            cameraSettingInfo.setVertical(isVertical);
            defaultVerticalState = isVertical;
        }
        return this;
    }

    public CameraView isShowSettingButton(boolean isShow) {
        this.isShowSettingButton = isShow;
        initSettingButton();
        return this;
    }

    public CameraView isShowGridLine(boolean isShow) {
        this.isShowGridLine = isShow;
        cameraSettingInfo.setShowLine(isShow);
        initGridLineView();
        return this;
    }

    private void initView() {
        // Inflating into this view makes the GL view, grid line view and settings button its
        // children, and the lookups below depend on those ids.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_camera_view, this);
        glcameraview = findViewById(R.id.glcameraview);
        lineview = findViewById(R.id.lineview);
        imagesetting = findViewById(R.id.imagesetting);
        // At construction defaultRotation is still "0", so the settings info starts unmirrored at
        // rotation 0; isMirror and isShowGridLine record what they apply.
        cameraSettingInfo = new CameraSettingInfo(false, false, Integer.parseInt(defaultRotation));
        defaultVerticalState = cameraSettingInfo.isVertical();
        // isShowSettingButton is still false here, so the button starts hidden. The click listener
        // is attached whether or not the button is visible.
        initSettingButton();
        initCameraSettingDialog();
    }

    public void initCamera(Activity activity) {
        // The order of these calls matters: rotation must follow the camera type because it
        // creates the renderer, and isMirror must follow rotation because it does nothing without
        // the renderer.
        setActivity(activity)
                .setCameraType(CameraType.CAMERA_BACK)
                .setDefaultRotation(CameraParamConfig.getInstance(activity).getPreviewOritation())
                .isMirror(CameraParamConfig.getInstance(activity).getLevelMirrorState())
                .isShowSettingButton(false)
                .isShowGridLine(false);
    }

    private void initSettingButton() {
        if (isShowSettingButton) {
            imagesetting.setVisibility(VISIBLE);
        } else {
            imagesetting.setVisibility(GONE);
        }
    }

    private void initGridLineView() {
        if (isShowGridLine) {
            lineview.setVisibility(VISIBLE);
        } else {
            lineview.setVisibility(GONE);
        }
    }

    private void initCameraSettingDialog() {
        imagesetting.setOnClickListener((View view) -> handleSettingEvent());
    }

    public Size getPreviewSize() {
        if (null != renderer) {
            return renderer.getPreviewSize();
        }
        // Until a renderer exists, a fixed 1080 by 1920 size is returned so that callers always
        // get a non-null size.
        return new Size(1080, 1920);
    }

    private void handleSettingEvent() {
        BottomDialog.showCameraSettingDialog(getContext(), new OnCameraSettingListener() {
            @Override
            public void onSwitchCamera() {
                switchCamera();
            }

            @Override
            public void onTurnPreviewDitection() {
                turnPreviewDitection();
            }

            @Override
            public void onOtherSetting() {
                otherSetting();
            }
        });
    }

    private void switchCamera() {
        CameraDialog.showCameraDialog(mActivity, CameraUtil.getInstance(mActivity).getCameraList(), new OnCameraSelectListener() {
            @Override
            public void onCameraSelect(String cameraId) {
                // Choosing an empty id or the camera already in use does nothing. The listener is
                // called before any state changes.
                if (!TextUtils.isEmpty(cameraId) && !CameraView.this.cameraId.equals(cameraId)) {
                    if (null != onChangeListener) {
                        onChangeListener.onCameraSettingChanged(true);
                    }
                    CameraView.this.cameraId = cameraId;
                    CameraParamConfig.getInstance(getContext()).setCameraId(cameraId);
                    // The sequence is: pause the current camera, reload camera info for the new id
                    // at the current rotation, request a redraw, switch, then open the new camera.
                    renderer.onPause();
                    renderer.initCameraInfo(cameraId, Integer.parseInt(defaultRotation));
                    glcameraview.requestRender();
                    renderer.switchCamera();
                    renderer.openCamera();
                }
            }
        }, TYPE_DIALOG_CAMERA);
    }

    private void turnPreviewDitection() {
        // The rotation options are built from the current rotation string, which is also the value
        // the handler below compares against.
        CameraDialog.showCameraDialog(mActivity, CameraUtil.getInstance(mActivity).getRotations(defaultRotation), new OnCameraSelectListener() {
            @Override
            public void onCameraSelect(String rotation) {
                // Reselecting the current rotation does nothing. A new value is saved in the
                // config, then applied with the current mirror state.
                if (!TextUtils.isEmpty(rotation) && !defaultRotation.equals(rotation)) {
                    if (null != onChangeListener) {
                        onChangeListener.onCameraSettingChanged(true);
                    }
                    defaultRotation = rotation;
                    CameraParamConfig.getInstance(getContext()).setPreviewOritation(Integer.parseInt(defaultRotation));
                    glcameraview.requestRender();
                    renderer.switchPreviewRotation(Integer.parseInt(defaultRotation), defaultVerticalState);
                }
            }
        }, TYPE_DIALOG_ORITATION);
    }

    private void otherSetting() {
        CameraDialog.showCameraDialog(mActivity, cameraSettingInfo, new OnCameraMirrorListener() {
            @Override
            public void onCameraMirror(CameraSettingInfo settingInfo) {
                // The grid line choice is applied every time the dialog reports, even when the
                // mirror state has not changed.
                isShowGridLine = settingInfo.isShowLine();
                boolean isVertical = settingInfo.isVertical();
                initGridLineView();
                // When the mirror state is unchanged, the early return skips the listener, the
                // config write and the renderer update.
                if (defaultVerticalState == isVertical) {
                    return;
                }
                if (null != onChangeListener) {
                    onChangeListener.onCameraSettingChanged(true);
                }
                defaultVerticalState = isVertical;
                CameraParamConfig.getInstance(getContext()).setLevelMirrorState(isVertical);
                glcameraview.requestRender();
                // Mirroring goes through switchPreviewRotation with the current rotation, the same
                // call the rotation dialog uses with the stored mirror state.
                renderer.switchPreviewRotation(Integer.parseInt(defaultRotation), isVertical);
            }
        });
    }

    public void takingPhoto() {
        if (null != renderer) {
            renderer.takingPhoto();
        }
    }

    public void setOnTakingPhotoListener(OnTakingPhotoListener listener) {
        // This only reaches the renderer if it already exists, so it must be called after
        // initCamera or setDefaultRotation; calls made earlier are dropped.
        if (null != renderer) {
            renderer.setOnTakingPhotoListener(listener);
        }
    }

    public void setOnCameraFrameListener(OnCameraFrameListener frameListener) {
        if (null != renderer) {
            renderer.setOnCameraFrameListener(frameListener);
        }
    }

    public void onResume() {
        // This runs on every resume, and on success a new Mat replaces the previous one in
        // imageMat each time.
        initOpencv();
        if (null != renderer) {
            renderer.onResume();
        }
        // A camera reopen is needed only after a pause. onResume alone resumes the renderer
        // without opening the camera.
        if (isStop) {
            if (null != renderer) {
                renderer.openCamera();
            }
            isStop = false;
        }
    }

    public void onPause() {
        if (null != renderer) {
            renderer.onPause();
        }
        isStop = true;
    }

    public void onDestroy() {
        if (null != renderer) {
            renderer.onDestroy();
        }
    }

    public void setOnCameraSettingChangedListener(OnCameraSettingChangedListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(mActivity) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                // A successful load allocates the Mat. This needs the native libraries to be
                // loaded, which is why it happens here and not in a field initializer.
                case LoaderCallbackInterface.SUCCESS: {
                    imageMat = new Mat();
                    break;
                }
                // These failure statuses are handled silently. Any other status goes to the base
                // class handler.
                case LoaderCallbackInterface.INCOMPATIBLE_MANAGER_VERSION:
                case LoaderCallbackInterface.MARKET_ERROR:
                case LoaderCallbackInterface.INIT_FAILED:
                case LoaderCallbackInterface.INSTALL_CANCELED:
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };
}
