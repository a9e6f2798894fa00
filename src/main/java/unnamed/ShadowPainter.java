/*
 * Abstract shadow painter that draws a shadow, reports its padding and may react to bounds
 * changes.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class ShadowPainter {

    public abstract void draw(Canvas canvas);

    public void onBoundsChanged(Rect bounds) {
    }

    public abstract void getPadding(Rect padding);

    ShadowPainter() {
    }
}
