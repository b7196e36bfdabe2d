package lm.tozmart.camera.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import lm.tozmart.camera.render.CameraRender;

/**
 * 相机预览的GLSurfaceView，渲染由CameraRender完成。
 */
public class GLCameraView extends GLSurfaceView {

    public GLCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the renderer for the camera and rotation and draws continuously; CameraRender only
     * flags new frames.
     */
    public CameraRender init(String cameraId, int rotation) {
        CameraRender renderer = new CameraRender(getContext());
        renderer.initCameraInfo(cameraId, rotation);
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        return renderer;
    }
}
