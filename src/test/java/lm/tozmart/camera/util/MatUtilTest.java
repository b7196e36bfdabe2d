/*
 * Runs MatUtil's turn and mirror helpers on a real OpenCV Mat once the native library is loaded,
 * comparing the result's cells read in row order. It also checks that each helper hands back an
 * empty Mat for null input instead of throwing.
 */
package lm.tozmart.camera.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatUtilTest {

    /**
     * Reads channel 0 of each cell in row order: index i maps to row i / cols and column i % cols,
     * so a 3x2 result gives six values.
     */
    private static double[] values(Mat mat) {
        double[] values = new double[mat.rows() * mat.cols()];
        for (int i = 0; i < values.length; i++) {
            values[i] = mat.get(i / mat.cols(), i % mat.cols())[0];
        }
        return values;
    }

    @Test
    public void turnsAndMirrorsARealMat() {
        // The native OpenCV library must load before any Mat is built or turned.
        assertTrue(OpenCVLoader.initDebug());
        // 1 2 3
        // 4 5 6
        Mat mat = new Mat(2, 3, CvType.CV_8UC1);
        mat.put(0, 0, 1, 2, 3, 4, 5, 6);
        // Turning the 2x3 grid right gives 3 rows of 2; the first row, 4 1, is the left column
        // read bottom-up. Turning left makes the first row the right column read top-down, and
        // flipping reverses each row.
        assertArrayEquals(new double[]{4, 1, 5, 2, 6, 3}, values(MatUtil.rotateRight(mat)), 0);
        assertArrayEquals(new double[]{3, 6, 2, 5, 1, 4}, values(MatUtil.rotateLeft(mat)), 0);
        assertArrayEquals(new double[]{3, 2, 1, 6, 5, 4}, values(MatUtil.flipMat(mat)), 0);
        assertTrue(MatUtil.rotateRight(null).empty());
        assertTrue(MatUtil.rotateLeft(null).empty());
        assertTrue(MatUtil.flipMat(null).empty());
    }
}
