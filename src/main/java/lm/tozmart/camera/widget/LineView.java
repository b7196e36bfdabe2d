/*
 * Draws a three-by-three white grid over its own bounds: two vertical and two horizontal lines, 2
 * pixels wide.
 */
package lm.tozmart.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 参考线：把预览横竖各分成三等份。
 */
public class LineView extends View {
    private final Paint paint = new Paint();

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        for (int i = 1; i < 3; i++) {
            // For i = 1 and 2, a 900-wide view gets x = 300 and 600; dividing by 3f keeps the
            // fractions for sizes not divisible by 3.
            canvas.drawLine(width * i / 3f, 0, width * i / 3f, height, paint);
            canvas.drawLine(0, height * i / 3f, width, height * i / 3f, paint);
        }
    }
}
