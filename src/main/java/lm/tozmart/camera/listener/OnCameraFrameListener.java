/*
 * Single callback receiving each preview frame as an OpenCV Mat.
 */
package lm.tozmart.camera.listener;

import org.opencv.core.Mat;

/**
 * 每一帧相机数据
 */
public interface OnCameraFrameListener {
    void onCameraFrame(Mat frame);
}
