/*
 * Renders the live camera preview with OpenGL ES. A Camera2Proxy streams frames into a
 * SurfaceTexture backed by an external OES texture, and each onDrawFrame latches the newest frame
 * and draws it as a full-screen quad. initCameraInfo must run first so that the helper exists when
 * onSurfaceCreated builds the texture. onSurfaceChanged then sizes the viewport, opens the camera
 * and lays out the vertices. Calls from other threads (a new frame, a camera switch, a rotation
 * change, a photo request) only set flags, and onDrawFrame consumes those flags on the GL thread.
 */
package lm.tozmart.camera.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Size;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import lm.tozmart.camera.base.BaseRenderer;
import lm.tozmart.camera.listener.OnCameraFrameListener;
import lm.tozmart.camera.listener.OnTakingPhotoListener;
import lm.tozmart.camera.proxy.Camera2Proxy;
import lm.tozmart.camera.util.BufferUtil;
import lm.tozmart.camera.util.CameraUtil;
import lm.tozmart.camera.util.VertexRotationUtil;

public class CameraRender extends BaseRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private Context mContext;
    //顶点坐标和纹理坐标
    //物体mesh顶点
    private FloatBuffer mVertexData;

    private int aPositionLocation = 0;    //顶点
    private int uTextureUnitLocation = 0;  //纹理
    private FloatBuffer mTexVertexBuffer;
    private int textureId = 0;   //纹理ID
    private SurfaceTexture surfaceTexture = null;   //底层纹理

    /**
     * Set by callbacks or public methods and cleared by onDrawFrame, which keeps the GL work on
     * the render thread; volatile, so that thread sees them.
     */
    private volatile boolean updateSurface = false;  //纹理更新
    private volatile boolean isSwitchCamera = false;  //摄像头切换判断
    private volatile boolean isSwitchPreviewRotation = false;   //旋转切换判断

    private Camera2Proxy mCameraHelper; //相机操作类
    private String mCameraId = "0"; //摄像头ID

    private int mScreenOritation = 0;   //旋转角度 0度不旋转
    private int sensorRotation = 0;     //摄像头传感器方向角度 默认0度的
    private Size previewSize;
    private boolean isVertical = false;  //镜像判断
    private volatile boolean isTakingPhoto = false;//拍照判断
    private ByteBuffer photoBuffer = null;//拍照图片

    private int viewWidth = 0;  //屏幕宽
    private int viewHeight = 0;  //屏幕高

    /**
     * Stays null until onSurfaceChanged has run initViewPreviewSize, so getPreviewSize returns
     * null before then.
     */
    private Size cameraPreviewSize = null;  //自定义的相机预览数据尺寸


    private static final String VERTEX_ASSET_FILE = "vert.glsl";
    private static final String FRAGMENT_ASSET_FILE = "frag.glsl";
    //顶点坐标Shader属性
    private static final int POSITION_COMPONENT_COUNT = 2;  //顶点坐标分量数2
    /**
     * Corners in clip space, in the order bottom-left, top-left, top-right, bottom-right. Each
     * pair lines up by index with the same pair in TEX_VERTEX, so reordering these corners rotates
     * or mirrors the image.
     */
    private float[] POINT_DATA = new float[]{
            -1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
            1.0f, -1.0f
    };
    //纹理shader属性
    private float[] TEX_VERTEX = new float[]{ //纹理坐标
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
            1.0f, 1.0f
    };
    private static final int TEX_VERTEX_COMPONENT_COUNT = 2;  //纹理坐标分量数为2

    public CameraRender(Context context) {
        mContext = context;
        //定点，纹理分配缓存
        mVertexData = BufferUtil.createFloatBuffer(POINT_DATA);
        mTexVertexBuffer = BufferUtil.createFloatBuffer(TEX_VERTEX);
    }

    @Override
    public void initCameraInfo(String cameraId, int screenOritation) {
        mCameraId = cameraId;
        mScreenOritation = screenOritation;
        sensorRotation = CameraUtil.getInstance(mContext).getSensorRotation(mCameraId);
        mCameraHelper = new Camera2Proxy(mContext);
        mCameraHelper.setCameraOritation(mScreenOritation);
        // A new helper is made on every camera switch, so it gets the kept mirror state and listener.
        mCameraHelper.setLevelMirrorState(isVertical);
        mCameraHelper.setOnCameraFrameListener(frameListener);
    }


    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
        // 初始化shader
        String vertexSource = getStringFromFileInAssets(mContext, VERTEX_ASSET_FILE);  //读取vert.glsl
        String fragmentSource = getStringFromFileInAssets(mContext, FRAGMENT_ASSET_FILE);//读取frag.glsl

        //程序绑定shader
        makeProgram(vertexSource, fragmentSource);
        //找到shader对象，进行交互
        aPositionLocation = getAttrib("a_Position");
        int aTexCoordLocation = getAttrib("a_TexCoord");
        uTextureUnitLocation = getUniform("u_TextureUnit");
        //OES纹理创建
        createOESTextureId();
        //指定aPositionLocation数据的读取方式
        mVertexData.position(0);
        // The attribute reads from this client-side buffer at draw time. Whenever mVertexData is
        // replaced, the pointer has to be set again, as updateVertex does.
        GLES20.glVertexAttribPointer(aPositionLocation, POSITION_COMPONENT_COUNT, GLES20.GL_FLOAT, false, 0, mVertexData);
        //允许位置属性数据
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        //指定aTexCoordLocation数据的读取方式
        mTexVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(aTexCoordLocation, TEX_VERTEX_COMPONENT_COUNT, GLES20.GL_FLOAT, false, 0, mTexVertexBuffer);
        //允许纹理属性数据
        GLES20.glEnableVertexAttribArray(aTexCoordLocation);

        //背景颜色
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source colour is taken as already multiplied by alpha, and the destination is scaled by
        // one minus the source alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    //纹理创建
    private void createOESTextureId() {
        //GLES20是OpenGL只负责加载纹理，因此使用Android Camera2相机显示的类SurfaceTexture，来辅助帮忙加载
        int[] textureIDArray = new int[1];
        GLES20.glGenTextures(1, textureIDArray, 0);
        // If no name is generated, textureId keeps its old value and no SurfaceTexture is created
        // or handed to the camera.
        if (textureIDArray[0] == 0) {
            return;
        }
        // The old texture goes; a re-created GL context may give its name to the new one.
        if (textureId != 0 && textureId != textureIDArray[0]) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        textureId = textureIDArray[0];
        //特殊扩展纹理
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIDArray[0]);

        //滤波处理：放大缩小的算法；外部纹理只接受NEAREST/LINEAR与CLAMP_TO_EDGE
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        //设置边模式
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        //相机有新数据的时候回调onFrameAvailable
        if (surfaceTexture != null) {
            surfaceTexture.release();   //释放上一个
        }
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);

        mCameraHelper.setSurfaceTexture(surfaceTexture);
    }

    //视图尺寸改变
    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        //记录屏幕宽高
        viewWidth = width;
        viewHeight = height;
        //记录相机（预览）数据尺寸（宽高）
        mCameraHelper.setUpCamera(width, height, mCameraId);
        previewSize = mCameraHelper.getPreviewSize();
        //自适应进行显示
        initViewPreviewSize();
        //从相机捕获视频，输出到SurfaceTexture
        openCamera();
        //防止要旋转显示的问题
        updateVertex(mScreenOritation, isVertical);
    }

    //实时绘制，获取相机数据进行界面绘制
    @Override
    public void onDrawFrame(GL10 gl10) {
        //动态切换前置/后置
        if (isSwitchCamera) {
            isSwitchCamera = false;
            // Runs on the GL thread, so a new texture and SurfaceTexture are made and passed to
            // the helper before the next frame is drawn.
            createOESTextureId();
            //防止要旋转显示的问题
            updateVertex(mScreenOritation, isVertical);
        }
        //动态切换旋转角度
        if (isSwitchPreviewRotation) {
            isSwitchPreviewRotation = false;
            //重新设置显示大小
            initViewPreviewSize();
            //防止要旋转显示的问题
            updateVertex(mScreenOritation, isVertical);
        }
        //有新的纹理界面更新
        if (updateSurface) {
            // Latches only the newest frame, even if several arrived since the last draw; the
            // texture holds no camera data until the first call.
            updateSurface = false;
            //更新纹理，否则不能使用
            surfaceTexture.updateTexImage();
        }
        //刷新背景颜色：每次刷新清理为预先设置的颜色
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        //纹理初始化
        GLES20.glUniform1i(uTextureUnitLocation, 0);
        //渲染
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, POINT_DATA.length / POSITION_COMPONENT_COUNT);
        //进行拍照
        if (isTakingPhoto) {
            // Runs after the draw so the readback holds this frame. A listener must have been set,
            // since it is called without a null check.
            isTakingPhoto = false;
            photoBuffer = getFrameBuffer();
            listener.onTakingPhoto(photoBuffer);
        }
    }

    //针对glReadPixels进行获取每帧当前绘制结果，生成图片保存
    private ByteBuffer getFrameBuffer() {
        // RGBA takes 4 bytes per pixel, e.g. 1080 x 1920 gives 8,294,400 bytes. glReadPixels fills
        // rows from the bottom of the view upward.
        ByteBuffer buffer = ByteBuffer.allocate(viewWidth * viewHeight * 4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        // Resets the position to 0 so the listener reads from the first pixel.
        buffer.rewind();
        return buffer;
    }


    private void updateVertex(int orientation, boolean isVertical) {
        // Always starts from POINT_DATA, so repeated calls set the orientation instead of adding
        // to it. Rotation is applied first, then the mirror.
        float[] vertexData = VertexRotationUtil.rotate(POINT_DATA, orientation);
        vertexData = VertexRotationUtil.flip(vertexData, isVertical, false);

        mVertexData = BufferUtil.createFloatBuffer(vertexData);//申请内存缓冲区
        mVertexData.position(0);
        GLES20.glVertexAttribPointer(aPositionLocation, POSITION_COMPONENT_COUNT, GLES20.GL_FLOAT, false, 0, mVertexData);
        GLES20.glEnableVertexAttribArray(aPositionLocation);
    }

    ///显示视图尺寸改变
    private void resizePreview(int width, int height, int startX, int startY) {
        cameraPreviewSize = new Size(width, height);
        GLES20.glViewport(startX, startY, width, height);
    }

    //自适应进行显示
    private void initViewPreviewSize() {
        //预览宽高比
        float ratio = (float) previewSize.getHeight() / previewSize.getWidth();
        if (mScreenOritation == 0 || mScreenOritation == 180) {
            //竖直放置
            int w = (int) (viewHeight / ratio);
            int start = (viewWidth - w) / 2;
            resizePreview(w, viewHeight, start, 0);
        } else {
            //横向放置
            if (viewHeight * ratio < viewWidth) {
                ratio = (float) viewWidth / viewHeight;
                resizePreview(viewWidth, (int) (viewWidth / ratio), 0, 0);
            } else {
                resizePreview((int) (viewHeight * ratio), viewHeight, 0, 0);
            }
        }
    }

    //监听纹理更新
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Can run on another thread; it only marks that a frame is waiting for updateTexImage in
        // onDrawFrame.
        updateSurface = true;
    }

    @Override
    public Size getPreviewSize() {
        return cameraPreviewSize;
    }

    //开启摄像头
    public void openCamera() {
        mCameraHelper.setUpCamera(viewWidth, viewHeight, mCameraId); //设置相机参数
        previewSize = mCameraHelper.getPreviewSize();               //预览尺寸
        mCameraHelper.openCamera(mCameraId);                     //打开相机，摄像头ID
    }

    //切换前后摄像头
    public void switchCamera() {
        // Only sets the flag; the texture is rebuilt on the next onDrawFrame.
        isSwitchCamera = true;
    }

    private OnTakingPhotoListener listener = null;

    public void setOnTakingPhotoListener(OnTakingPhotoListener listener) {
        this.listener = listener;
    }

    //拍照
    public void takingPhoto() {
        isTakingPhoto = true;
    }

    private OnCameraFrameListener frameListener = null;

    //得到相机数据
    public void setOnCameraFrameListener(OnCameraFrameListener frameListener) {
        this.frameListener = frameListener;
        mCameraHelper.setOnCameraFrameListener(frameListener);
    }

    //orientation 旋转角度，预览界面0度不变
    public void switchPreviewRotation(int orientation, boolean isVertical) {
        // The helper gets the new angle and mirror state at once, while the viewport and vertices
        // are redone on the next frame through isSwitchPreviewRotation.
        mScreenOritation = orientation;
        mCameraHelper.setCameraOritation(mScreenOritation);
        isMirror(isVertical);
        isSwitchPreviewRotation = true;
    }

    //镜像
    public void isMirror(boolean isVertical) {
        // The helper's mirror state changes at once, but the drawn vertices pick up isVertical
        // only the next time updateVertex runs.
        this.isVertical = isVertical;
        mCameraHelper.setLevelMirrorState(isVertical);
    }

    @Override
    public void onResume() {
        mCameraHelper.onResume();
    }

    @Override
    public void onPause() {
        mCameraHelper.onPause();
        mCameraHelper.onDestroy();
    }

    @Override
    public void onDestroy() {
    }


    //读取shader
    private String getStringFromFileInAssets(Context context, String assetsName) {
        try {
            InputStream is = context.getAssets().open(assetsName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // Each line's newline is put back so the shader source keeps its line structure.
                sb.append(line).append("\n");
            }
            is.close();
            return sb.toString();
        } catch (IOException e) {
            // Turns a missing or unreadable asset into an unchecked failure inside
            // onSurfaceCreated.
            throw new RuntimeException(e);
        }
    }
}
