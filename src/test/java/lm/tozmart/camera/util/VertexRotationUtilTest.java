/*
 * Pins down VertexRotationUtil on the renderer's four-corner quad. rotate moves each corner into
 * the next one's place for 90, 180 and 270 degrees and returns the very same array for other
 * angles. flip negates one or both axes into a new array and leaves its input untouched.
 */
package lm.tozmart.camera.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class VertexRotationUtilTest {
    // The renderer's quad: bottom-left, top-left, top-right, bottom-right.
    private final float[] quad = {-1, -1, -1, 1, 1, 1, 1, -1};

    @Test
    public void rotateMovesEachCornerOnByTheAngle() {
        // At 90 degrees bottom-left (-1,-1) becomes (-1,1), top-left becomes (1,1), and so on
        // round the quad; 180 and 270 repeat the step two and three times.
        assertArrayEquals(new float[]{-1, 1, 1, 1, 1, -1, -1, -1}, VertexRotationUtil.rotate(quad, 90), 0);
        assertArrayEquals(new float[]{1, 1, 1, -1, -1, -1, -1, 1}, VertexRotationUtil.rotate(quad, 180), 0);
        assertArrayEquals(new float[]{1, -1, -1, -1, -1, 1, 1, 1}, VertexRotationUtil.rotate(quad, 270), 0);
        // Any other angle leaves the quad as it is.
        assertSame(quad, VertexRotationUtil.rotate(quad, 45));
    }

    @Test
    public void flipSwapsCornersWithoutChangingTheInput() {
        // The first flag negates each y, so (-1,-1) becomes (-1,1); the second negates each x;
        // with both set the result equals the 180 degree turn.
        assertArrayEquals(new float[]{-1, 1, -1, -1, 1, -1, 1, 1}, VertexRotationUtil.flip(quad, true, false), 0);
        assertArrayEquals(new float[]{1, -1, 1, 1, -1, 1, -1, -1}, VertexRotationUtil.flip(quad, false, true), 0);
        assertArrayEquals(new float[]{1, 1, 1, -1, -1, -1, -1, 1}, VertexRotationUtil.flip(quad, true, true), 0);
        // After three flips the source still holds its first values, so flip must write into a
        // separate array.
        assertArrayEquals(new float[]{-1, -1, -1, 1, 1, 1, 1, -1}, quad, 0);
    }
}
