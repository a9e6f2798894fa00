/*
 * setColor keeps the colour in one Paint and calls invalidate, so the next onDraw floods the whole
 * canvas with that paint.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A view that fills itself with one colour.
 */
public class ColorView extends View {
    private final Paint paint = new Paint();

    public ColorView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPaint(paint);
    }
}
