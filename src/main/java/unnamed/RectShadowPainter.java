/*
 * Paints a soft rectangular shadow with gradient-shaded Paints on canvases below Lollipop, for a
 * drawable that insets its content by getPadding. onBoundsChanged only flags the painter dirty;
 * the next draw shrinks the bounds by the padding into shadowBounds and rebuilds the gradient
 * shaders, then drawShadow walks the four sides. The shadow size is stored as 1.5 times the
 * constructor value, and the padding and gradient radii are derived from it. Nothing is drawn on
 * Lollipop or later, or when the size is zero.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

import com.norvotix.base.R;

public class RectShadowPainter extends ShadowPainter {

    private final int shadowStartColor;
    private final int shadowEndColor;
    private final int shadowTransparentColor;
    private final float shadowSize;
    private final Paint edgeShadowPaint;
    private final Paint innerEdgePaint;
    private final Paint cornerShadowPaint;
    private final Paint cornerPaint;
    private final Paint innerCornerPaint;
    private final Paint largeEdgePaint;
    /**
     * Area inside the padding, recomputed from bounds in updateBounds and read by drawShadow.
     */
    private final RectF shadowBounds;
    /**
     * Set when bounds change; cleared by draw after shaders and shadowBounds are rebuilt.
     */
    private boolean dirty;
    private Rect bounds;

    public RectShadowPainter(Resources resources, float shadowSize) {
        this.dirty = true;
        this.shadowStartColor = AppUtils.getResourceColor(resources, R.color.cardview_shadow_start_color);
        this.shadowEndColor = AppUtils.getResourceColor(resources, R.color.cardview_shadow_end_color);
        this.shadowTransparentColor = AppUtils.getResourceColor(resources, android.R.color.transparent);
        // Stored enlarged by half; drawShadow divides by 1.5 again to get the corner radius, so a
        // value of 4 becomes 6 here and ceil(6 / 1.5) = 4 there.
        this.shadowSize = shadowSize * 1.5f;

        this.edgeShadowPaint = new Paint(5);
        edgeShadowPaint.setStyle(Paint.Style.FILL);
        edgeShadowPaint.setDither(true);
        // The other paints start as copies of this filled, dithered paint, and buildShaders
        // attaches their shaders later.
        innerEdgePaint = new Paint(edgeShadowPaint);
        cornerShadowPaint = new Paint(edgeShadowPaint);
        cornerPaint = new Paint(edgeShadowPaint);
        innerCornerPaint = new Paint(edgeShadowPaint);
        largeEdgePaint = new Paint(edgeShadowPaint);
        shadowBounds = new RectF();
        // Starts empty, so the first non-empty bounds passed to onBoundsChanged differ from it and
        // set dirty.
        bounds = new Rect(0, 0, 0, 0);
    }

    @Override
    public void onBoundsChanged(Rect bounds) {
        // Only a real change marks the painter dirty, so repeated equal bounds keep the cached
        // shaders. The caller's Rect object is kept as given.
        if(this.bounds != null && !this.bounds.equals(bounds)) {
            this.bounds = bounds;
            dirty = true;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && shadowSize != 0.0f) {
            // Rebuilding lazily here ensures shadowBounds and the shaders are current before
            // drawShadow reads them.
            if (dirty) {
                updateBounds(this.bounds);
                dirty = false;
            }
            drawShadow(canvas);
        }
    }

    @Override
    public void getPadding(Rect padding) {
        // Rounds the enlarged size up and uses it on all four sides; for example, a size of 6.2
        // gives 7 on each side.
        int h = (int)Math.ceil((double)shadowSize);
        padding.set(h, h, h, h);
    }

    private void drawShadow(Canvas canvas) {
        // The steps below translate and rotate the canvas, so restoring this save count leaves the
        // caller's matrix as it was.
        int saveCount = canvas.save();
        RectF bounds = shadowBounds;
        float cornerRadius = (float) Math.ceil(shadowSize / 1.5);
        float edgeRadius = (float) Math.ceil((double)shadowSize);

        // LEFT
        RectF left = new RectF(bounds);

        // Moves the origin to the top-left of shadowBounds; each later side is drawn in a frame
        // rotated onto that side.
        canvas.translate(bounds.left, bounds.top);
        canvas.drawRect(0, -bounds.top/2, bounds.width(), 0,
                innerEdgePaint);
        canvas.drawRect(-bounds.left, -bounds.top/2, 0, 0,
                innerCornerPaint);

        canvas.translate(0, cornerRadius);
        canvas.drawRect(-cornerRadius,
                -cornerRadius,
                0, 0, cornerShadowPaint);

        canvas.translate(0, -cornerRadius);
        // A half turn, then a shift by the full width and height, puts the origin at the
        // bottom-right of shadowBounds with both axes flipped.
        canvas.rotate(180f);
        canvas.translate(-bounds.width(), -bounds.height());

        // BOTTOM
        canvas.drawRect(0, -bounds.bottom, bounds.width(), 0,
                innerEdgePaint);
        canvas.drawRect(-bounds.right, -bounds.bottom, 0, 0,
                innerCornerPaint);

        canvas.drawRect(0, -edgeRadius,
                bounds.width(), 0, largeEdgePaint);

        canvas.drawRect(-cornerRadius,
                -edgeRadius,
                0, 0, cornerPaint);

        // A quarter turn plus a shift by the width brings the frame onto the next side, where
        // strip lengths are measured along the height.
        canvas.rotate(90f);
        canvas.translate(0, -bounds.width());

        // RIGHT
        canvas.drawRect(0, -bounds.left, bounds.height(), 0,
                innerEdgePaint);
        canvas.drawRect(-bounds.left, -bounds.bottom, 0, 0,
                innerCornerPaint);
        canvas.drawRect(0, -cornerRadius,
                left.height() - cornerRadius, 0, edgeShadowPaint);

        canvas.drawRect(-edgeRadius,
                -cornerRadius,
                0, 0, cornerPaint);

        // Another half turn with a height and width shift moves the frame onto the opposite side
        // for the final strips.
        canvas.rotate(180f);
        canvas.translate(-bounds.height(), -bounds.width());


        // TOP
        canvas.drawRect(0, -bounds.right, bounds.height(), 0,
                innerEdgePaint);
        canvas.drawRect(-bounds.top/2, -bounds.right, 0, 0,
                innerCornerPaint);

        canvas.drawRect(cornerRadius, -cornerRadius,
                left.height(), 0, edgeShadowPaint);

        // Shifting by the corner radius places the last corner gradient, whose shader is centred
        // on the origin, at the end of the strip.
        canvas.translate(cornerRadius, 0);
        canvas.drawRect(-cornerRadius,
                -cornerRadius,
                0, 0, cornerShadowPaint);


        canvas.restoreToCount(saveCount);
    }

    /**
     * Builds the shaders used for the shadow corners and edges.
     */
    private void buildShaders() {
        // Corner
        cornerShadowPaint.setShader(new RadialGradient(
                0, 0,
                shadowSize / 1.5f,
                new int[]{shadowStartColor, shadowStartColor, this.shadowEndColor},
                new float[]{0.0f, 0.05f, 1.0f}, Shader.TileMode.CLAMP));

        // Same radial gradient as the corner shadow paint, kept in a separate Paint so the two can
        // be drawn independently.
        cornerPaint.setShader(new RadialGradient(
                0, 0,
                shadowSize / 1.5f,
                new int[]{shadowStartColor, shadowStartColor, this.shadowEndColor},
                new float[]{0.0f, 0.05f, 1.0f}, Shader.TileMode.CLAMP));

        // Edge
        edgeShadowPaint.setShader(new LinearGradient(0, shadowSize/1.5f,
                0, -shadowSize/1.5f,
                new int[]{shadowStartColor, shadowStartColor, shadowEndColor},
                new float[]{0.f, 0.5f, 1f}, Shader.TileMode.CLAMP));

        // Large Edge
        largeEdgePaint.setShader(new LinearGradient(0, shadowSize/1.0f,
                0, -shadowSize/1.0f,
                new int[]{shadowStartColor, shadowStartColor, shadowEndColor},
                new float[]{0.f, 0.5f, 1f}, Shader.TileMode.CLAMP));

        // Inner Edge
        int midAlpha = shadowStartColor;
        // Despite the name, this holds the end colour; its RGB and alpha feed the inner gradients.
        int startAlpha = shadowEndColor;
        // The transparent colour is the outer stop of both inner gradients.
        int lastAlpha = shadowTransparentColor;

        int colorR = Color.red(startAlpha);
        int colorG = Color.green(startAlpha);
        int colorB = Color.blue(startAlpha);

        // Averages the start and end alphas, then divides by 2.5 instead of 2. For example, alphas
        // of 100 and 50 give 150 / 2.5 = 60.
        midAlpha = (int) ((Color.alpha(midAlpha) + Color.alpha(startAlpha)) / 2.5f);
        // The inner start colour keeps the end colour's RGB but takes the reduced alpha.
        startAlpha = Color.argb(midAlpha, colorR, colorG, colorB);

        // Inner Corner
        innerCornerPaint.setShader(new RadialGradient(
                0, 0,
                shadowSize,
                new int[]{startAlpha, startAlpha, lastAlpha},
                new float[]{0.0f, 0.05f, 1.0f}, Shader.TileMode.CLAMP));

        // Inner Edge
        innerEdgePaint.setShader(new LinearGradient(0, shadowSize,
                0, -shadowSize,
                new int[]{startAlpha, startAlpha, lastAlpha},
                new float[]{0.0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
    }

    private void updateBounds(Rect bounds) {
        Rect padding = new Rect();
        getPadding(padding);
        // Shrinks the bounds by the padding; for example, bounds (0,0,100,50) with padding 6 give
        // (6,6,94,44).
        shadowBounds.set(bounds.left + padding.left,
                bounds.top + padding.top,
                bounds.right - padding.right,
                bounds.bottom - padding.bottom);
        // Shaders are rebuilt here on every bounds change, even though they only depend on the
        // fixed colours and size.
        buildShaders();
    }
}
