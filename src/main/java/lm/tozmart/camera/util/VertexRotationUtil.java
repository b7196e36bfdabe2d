/*
 * Rotates and mirrors a four-vertex 2D quad by reordering its vertices instead of transforming
 * coordinates. Because the texture coordinates stay fixed per index, changing which corner each
 * index holds turns or mirrors the image drawn on it. Callers must pass at least eight floats, and
 * only the first eight are used.
 */
package lm.tozmart.camera.util;

public class VertexRotationUtil {
    enum Rotation {
        NORMAL,
        ROTATION_90,
        ROTATION_180,
        ROTATION_270
    }

    /**
     * Any other angle, such as 45 or -90, falls back to NORMAL and leaves the quad unrotated.
     */
    public static Rotation getRotation(int orientationRotation) {
        switch (orientationRotation) {
            case 0:
                return Rotation.NORMAL;
            case 90:
                return Rotation.ROTATION_90;
            case 180:
                return Rotation.ROTATION_180;
            case 270:
                return Rotation.ROTATION_270;
            default:
                return Rotation.NORMAL;
        }
    }

    public static float[] rotate(float[] vertexData, int orientationRotation) {
        Rotation rotation = getRotation(orientationRotation);
        return rotate(rotation, vertexData);
    }

    /**
     * NORMAL returns the caller's array itself rather than a copy, while the other cases build new
     * arrays. For the renderer's quad, ROTATION_90 turns (-1,-1),(-1,1),(1,1),(1,-1) into
     * (-1,1),(1,1),(1,-1),(-1,-1), so texture index 0 now sits at the top-left corner.
     */
    public static float[] rotate(Rotation rotation, float[] vertexData) {
        float[] rotatedData;
        switch (rotation) {
            case NORMAL:
                rotatedData = vertexData;
                break;
            case ROTATION_90:
                //顶点顺序循环移动一位，旋转90度
                rotatedData = new float[]{
                        vertexData[2], vertexData[3],
                        vertexData[4], vertexData[5],
                        vertexData[6], vertexData[7],
                        vertexData[0], vertexData[1]
                };
                break;
            case ROTATION_180:
                //顶点顺序循环移动两位，旋转180度
                rotatedData = new float[]{
                        vertexData[4], vertexData[5],
                        vertexData[6], vertexData[7],
                        vertexData[0], vertexData[1],
                        vertexData[2], vertexData[3]
                };
                break;
            case ROTATION_270:
                //顶点顺序循环移动三位，旋转270度
                rotatedData = new float[]{
                        vertexData[6], vertexData[7],
                        vertexData[0], vertexData[1],
                        vertexData[2], vertexData[3],
                        vertexData[4], vertexData[5]
                };
                break;
            default:
                rotatedData = vertexData;
                break;
        }
        return rotatedData;
    }

    /**
     * Copies the first eight floats first, so the input is never changed. Vertical swaps vertices
     * 0 and 1 and also 2 and 3; for the renderer's quad, (-1,-1),(-1,1) become (-1,1),(-1,-1),
     * which negates y. When both flags are set, the vertical swap runs first.
     */
    public static float[] flip(float[] vertexData, boolean isVertical, boolean isHorizontal) {
        float[] flipData = {
                vertexData[0], vertexData[1],
                vertexData[2], vertexData[3],
                vertexData[4], vertexData[5],
                vertexData[6], vertexData[7]
        };
        if (isVertical) {
            //垂直翻转
            flipData = new float[]{
                    flipData[2], flipData[3],
                    flipData[0], flipData[1],
                    flipData[6], flipData[7],
                    flipData[4], flipData[5]
            };
        }
        if (isHorizontal) {
            //水平翻转
            flipData = new float[]{
                    flipData[6], flipData[7],
                    flipData[4], flipData[5],
                    flipData[2], flipData[3],
                    flipData[0], flipData[1]
            };
        }
        return flipData;
    }
}
