/*
 * Paints a rounded-rectangle shadow below Lollipop from one quarter-ring corner path and one edge
 * strip, each drawn four times while the canvas is rotated around the card. onBoundsChanged
 * records new bounds and sets a dirty flag. The next draw insets those bounds by the shadow size,
 * and buildCorners rebuilds the corner path and gradients before drawing. The shadow size is kept
 * at 1.5 times the given value. getPadding reports an uneven inset that is smallest on top and
 * largest at the bottom.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

import com.norvotix.base.R;

public class RoundRectShadowPainter extends ShadowPainter {

    private final int shadowStartColor;
    private final int shadowEndColor;
    private final float shadowSize;
    private boolean dirty;
    private final Paint cornerPaint;
    private final Paint edgePaint;
    private float cornerRadius;
    private final RectF bounds;
    /**
     * Latest bounds from onBoundsChanged; drawShadow uses it for strip lengths and rotation
     * offsets.
     */
    private Rect lastBounds;
    /**
     * Created on the first buildCorners call and reset on later calls, so the same Path object is
     * reused.
     */
    private Path cornerPath;

    public RoundRectShadowPainter(Resources resources, float cornerRadius, float shadowSize) {
        this.dirty = true;
        this.shadowStartColor = AppUtils.getResourceColor(resources, R.color.cardview_shadow_start_color);
        this.shadowEndColor = AppUtils.getResourceColor(resources, R.color.cardview_shadow_end_color);
        this.shadowSize = shadowSize * 1.5f;

        this.cornerPaint = new Paint(5);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setDither(true);
        this.cornerRadius = cornerRadius;
        this.bounds = new RectF();
        edgePaint = new Paint(cornerPaint);
        lastBounds = new Rect(0, 0, 0, 0);
    }

    @Override
    public void onBoundsChanged(Rect bounds) {
        // Only changed bounds set dirty, so an unchanged size does not rebuild the path and
        // gradients.
        if(lastBounds != null && !lastBounds.equals(bounds)) {
            lastBounds = bounds;
            dirty = true;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // updateBounds only runs from here, where shadowSize is non-zero, so buildCorners never
        // divides by a zero cornerRadius + shadowSize unless the corner radius cancels it out.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && shadowSize != 0.0f) {
            if (dirty) {
                updateBounds(lastBounds);
                dirty = false;
            }
            drawShadow(canvas, lastBounds);
        }
    }

    @Override
    public void getPadding(Rect padding) {
        // Top gets a third of the size, the sides get the rest, and the bottom gets the whole size
        // truncated. For example, a constructor value of 3 gives size 4.5, so top is 2, left and
        // right are ceil(2.5) = 3, and bottom is 4.
        int hPadding = (int)Math.ceil(shadowSize * 0.33333334f);
        int h = (int)Math.ceil(shadowSize - hPadding);
        padding.set(h, hPadding, h, (int)shadowSize);
    }

    private void drawShadow(Canvas canvas, Rect rect) {
        final int saveCount = canvas.save();
        // Each edge strip lies between the shadow's outer limit and the card's rounded edge, above
        // the corner centre in the current frame.
        final float edgeShadowTop = -cornerRadius - this.shadowSize;
        final float inset = cornerRadius + this.shadowSize;
        // drawSize removes both corners from a side's length. With radius 4 and size 6, inset is
        // 10 and drawSize is 20, so a strip on a 100-wide rect runs 80.
        final float drawSize = inset * 2;

        // Draws a corner and its edge, then rotates to the next corner
        canvas.translate(bounds.left + cornerRadius, bounds.top + cornerRadius);
        canvas.drawPath(cornerPath, cornerPaint);
        canvas.drawRect(0, edgeShadowTop, rect.right - drawSize, -cornerRadius, edgePaint);

        // After each corner and strip, the canvas is rotated and shifted by the rect size minus
        // drawSize to reach the next corner centre.
        canvas.rotate(180f);
        canvas.translate(-rect.width()+drawSize, -rect.height()+drawSize);
        canvas.drawPath(cornerPath, cornerPaint);

        canvas.drawRect(0, edgeShadowTop, rect.right - drawSize, -cornerRadius, edgePaint);

        canvas.rotate(90f);
        canvas.translate(0, -rect.width()+drawSize);
        canvas.drawPath(cornerPath, cornerPaint);

        canvas.drawRect(0, edgeShadowTop, rect.bottom-drawSize, -cornerRadius, edgePaint);

        canvas.rotate(180f);
        canvas.translate(-rect.height()+drawSize, -rect.width()+drawSize);
        canvas.drawPath(cornerPath, cornerPaint);

        canvas.drawRect(0, edgeShadowTop, rect.bottom-drawSize, -cornerRadius, edgePaint);

        canvas.restoreToCount(saveCount);
    }

    private void buildCorners() {

        RectF innerBounds = new RectF(-cornerRadius, -cornerRadius, cornerRadius, cornerRadius);
        RectF outerBounds = new RectF(innerBounds);
        outerBounds.inset(-shadowSize, -shadowSize);

        if (cornerPath == null) {
            cornerPath = new Path();
        } else {
            cornerPath.reset();
        }

        // EVEN_ODD with an outer arc and a reversed inner arc fills only the quarter ring between
        // radius cornerRadius and cornerRadius + shadowSize.
        cornerPath.setFillType(Path.FillType.EVEN_ODD);
        cornerPath.moveTo(-cornerRadius, 0);
        cornerPath.rLineTo(-shadowSize, 0);
        // outer arc
        cornerPath.arcTo(outerBounds, 180f, 90f, false);
        // inner arc
        cornerPath.arcTo(innerBounds, 270f, -90f, false);
        cornerPath.close();

        // Fraction of the outer radius where the fade begins. With radius 4 and size 6, the
        // gradient stays the start colour up to 0.4 and then fades to the end colour at the outer
        // edge.
        final float shadowLevel = cornerRadius / (cornerRadius + shadowSize);

        cornerPaint.setShader(new RadialGradient(
                0, 0,
                cornerRadius + shadowSize,
                new int[]{shadowStartColor, shadowStartColor, this.shadowEndColor},
                new float[]{0.0f, shadowLevel, 1.0f}, Shader.TileMode.CLAMP));

        // Edge
        edgePaint.setShader(new LinearGradient(0, -cornerRadius + shadowSize,
                0, -cornerRadius - shadowSize,
                new int[]{shadowStartColor, shadowStartColor, shadowEndColor},
                new float[]{0.f, 0.5f, 1f}, Shader.TileMode.CLAMP));

    }

    private void updateBounds(Rect bounds) {
        // Insets by the shadow size on every side, unlike the uneven padding reported by
        // getPadding.
        this.bounds.set(bounds.left + shadowSize,
                bounds.top + this.shadowSize,
                bounds.right - this.shadowSize,
                bounds.bottom - this.shadowSize);
        buildCorners();
    }
}
