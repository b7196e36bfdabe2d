/*
 * Compiles a vertex and a fragment shader from source, links them into one GL program and makes it
 * current, throwing a RuntimeException with the GL info log when either step fails. Subclasses
 * call makeProgram on the GL thread before getAttrib or getUniform, which look names up in that
 * program.
 */
package lm.tozmart.camera.base;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Size;

/**
 * 渲染基类：编译链接shader程序，查找属性与uniform位置，相机生命周期由子类实现。
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer {
    /**
     * Stays 0 until makeProgram runs, so lookups before that ask program 0.
     */
    private int program = 0;

    public abstract void initCameraInfo(String cameraId, int screenOritation);

    public abstract Size getPreviewSize();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    //编译、链接并使用程序
    protected void makeProgram(String vertexSource, String fragmentSource) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            throw new RuntimeException("Link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        // Made current here so the subclass's later uniform and attribute calls apply to this
        // program.
        GLES20.glUseProgram(program);
    }

    private int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            throw new RuntimeException("Compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * GL gives -1 for a name that is not an active attribute of the linked program.
     */
    protected int getAttrib(String name) {
        return GLES20.glGetAttribLocation(program, name);
    }

    protected int getUniform(String name) {
        return GLES20.glGetUniformLocation(program, name);
    }
}
