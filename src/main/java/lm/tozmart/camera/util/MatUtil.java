/*
 * OpenCV helpers that turn a Mat a quarter turn either way, by transposing and then flipping, or
 * mirror it left to right. Each returns a new Mat and gives an empty Mat for null input.
 */
package lm.tozmart.camera.util;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class MatUtil {

    public static Mat rotateLeft(Mat mat) {
        if (mat == null) {
            return new Mat();
        }
        Mat transposeMat = new Mat();
        Core.transpose(mat, transposeMat);
        Mat rotateMat = new Mat();
        // Flip code 0 mirrors around the x-axis, so transpose then this flip turns the image 90
        // degrees counterclockwise.
        Core.flip(transposeMat, rotateMat, 0);
        return rotateMat;
    }

    public static Mat rotateRight(Mat mat) {
        if (mat == null) {
            return new Mat();
        }
        Mat transposeMat = new Mat();
        Core.transpose(mat, transposeMat);
        Mat rotateMat = new Mat();
        // Flip code 1 mirrors around the y-axis, giving a 90-degree clockwise turn.
        Core.flip(transposeMat, rotateMat, 1);
        return rotateMat;
    }

    public static Mat flipMat(Mat mat) {
        if (mat == null) {
            return new Mat();
        }
        Mat flipMat = new Mat(mat.rows(), mat.cols(), CvType.CV_8UC3);
        Core.flip(mat, flipMat, 1);
        return flipMat;
    }

}
