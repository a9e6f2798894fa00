package com.norvotix.widgets.svg;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.norvotix.italian.R;
import com.norvotix.utils.AppUtils;

import svgpath.PathInfo;
import svgpath.PathParser;
import svgpath.StrokeStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The Handler and animators created here post back to the thread that created them, so these
 * methods should run on the UI thread that owns the view.
 */
public class CustomSvgView extends AppCompatImageView {

    /**
     * Multiplies every duration from getDuration; mode 2 sets it to 0.5 when a finger lifts, and
     * animateUserStrokes puts it back to 1 after the last stroke of a pass.
     */
    public float durationScale = 1;
    /**
     * Number of mode 2 passes still to play; setupMode2 sets 3, and each finished pass counts it
     * down while it is above 1.
     */
    public int remainingLoops = 1;

    /**
     * Side of the square coordinate space the path data is written in; buildPathInfo scales by
     * viewSize / DESIGN_SIZE, so 630 px gives a factor of 0.5.
     */
    public final int DESIGN_SIZE = 1260;
    public final int DESIGN_MARGIN_LEFT = 60;
    public final int DESIGN_MARGIN_TOP = 40;
    public final int DESIGN_MARGIN_RIGHT = 1100;

    public final int DESIGN_MARGIN_BOTTOM = 40;
    public final int DESIGN_MAX_Y = 1080;

    /**
     * Design-unit defaults for the column scan in composeSideBySide; init replaces them with the
     * same fractions of viewSize.
     */
    public int offsetX = DESIGN_MARGIN_LEFT;
    public int rangeMinY = DESIGN_MARGIN_TOP;
    public int rangeMaxX = DESIGN_MAX_Y;
    public int rangeMinX = DESIGN_MARGIN_BOTTOM;
    public int rangeMaxY = DESIGN_MARGIN_RIGHT;

    /**
     * Multiplier applied to the step length before getDuration clamps the result to milliseconds.
     */
    public final int DURATION_FACTOR = 9;

    public final int BASE_HEIGHT = 138;
    public final int BASE_STROKE = 52;

    /**
     * Width of the background-colored lane drawn under each user stroke in modes 3 to 5; init sets
     * it to viewSize * 138 / 1260, and sets guideWidth, used by drawn strokes and the trace
     * paints, to viewSize * 52 / 1260.
     */
    public int traceWidth = BASE_HEIGHT;
    public int guideWidth = BASE_STROKE;

    /**
     * Width of the dashed hint line in mode 4; init leaves it unscaled, as it does hitRadius.
     */
    public int hintWidth = 8;

    /**
     * Tolerance in pixels for matching a touch to sampled points: a circle radius in handleTouch
     * and a square half-side in isOnPath.
     */
    public int hitRadius = BASE_HEIGHT / 2;

    /**
     * Fixed 18 on, 20 off dash for hint strokes; unlike createDashEffect it ignores progress, so
     * drawPathPart draws the whole dashed path.
     */
    public DashPathEffect dashEffect = new DashPathEffect(new float[]{18, 20}, 0f);

    /**
     * Rebuilt by setupPaint for each stroke and read by drawPathPart, so setupPaint must run
     * before each drawPathPart call to get the intended style.
     */
    public Paint stylePaint;
    /**
     * Scratch path reused for every traced segment; initPaints creates it, so a null value also
     * tells onTouchEvent the view has not been initialized.
     */
    public Path touchPath;
    public Paint basePaint;
    public Paint correctPaint;
    public Paint wrongPaint;

    /**
     * mainCanvas draws into the shown bitmap; correctCanvas and touchCanvas exist only in modes 3
     * to 5, and drawLine skips any that are null.
     */
    public Canvas mainCanvas;
    public Canvas correctCanvas;
    public Canvas touchCanvas;

    /**
     * Defaults only; init reloads all seven from color resources.
     */
    public int backgroundColor = Color.parseColor("#ECEFF4");
    public int fullColor = Color.parseColor("#2B4F80");
    public int paintColor = Color.parseColor("#2B4F80");
    public int directionColor = Color.parseColor("#C1CCDA");
    public int successColor = Color.parseColor("#D953DAB7");
    public int correctColor = Color.parseColor("#078532");
    public int wrongColor = Color.parseColor("#CE5555");

    /**
     * viewSize is the view's height in pixels from onSizeChanged, used as both sides of every
     * square bitmap; 0 means not laid out yet. viewMode selects the branch in showMode and
     * onTouchEvent.
     */
    public int viewSize, viewMode = 1;

    /**
     * mainBitmap is what the view shows; secondBitmap is created in mode 1 only; correctBitmap and
     * touchBitmap collect the same traced lines in the correct and wrong colors for finishStroke.
     */
    public Bitmap mainBitmap, secondBitmap, correctBitmap, touchBitmap;
    public List<StrokeStyle> guideStrokes;
    public List<StrokeStyle> userStrokes;

    /**
     * Shared between drawPathPart and createDashEffect; each drawing routine sets it right before
     * drawing.
     */
    public PathInfo currentPath;

    /**
     * Index into userStrokes for the stroke-by-stroke animations; strokeIndex plays the same role
     * for tracing.
     */
    public int currentIndex = 0;

    /**
     * At most one stroke animation and one pending next-step callback are kept; starting, stopping
     * or resetting cancels the old ones through these fields.
     */
    public ValueAnimator animator;
    public Handler handler;
    public Runnable nextStepRunnable;

    /**
     * segments holds one list of pixel points per user stroke, built by buildTouchPoints;
     * touchPoints holds all of them flattened for isOnPath. Nothing clears them, so they keep the
     * coordinates from the first size.
     */
    public final List<List<int[]>> segments = new ArrayList<>();
    public final List<int[]> touchPoints = new ArrayList<>();

    /**
     * hasTouched gates the single onStart call per init; endChecked is set once a result is
     * reported and stops further stroke decisions until a reset; startReached and finishReached
     * record whether the current gesture began near the stroke start and ended near its end.
     */
    public boolean hasTouched = false;
    public boolean endChecked;
    public boolean startReached;
    public boolean finishReached;

    /**
     * End of the last drawn trace segment; {0, 0} means no segment yet, and the drawing methods
     * test the x value alone for that.
     */
    public int[] lastPoint = new int[2];

    public ImageView handImage;
    /**
     * Index of the user stroke being traced; it reaches userStrokes.size() after the last stroke
     * is accepted.
     */
    public int strokeIndex = 0;

    public int pointCount = 0;
    /**
     * Goes false when any touch event of the gesture misses the stroke; ACTION_UP sets it back to
     * true after deciding.
     */
    public boolean onTrack = true;
    /**
     * Sample index where handleTouch starts its search; it trails the last scanned sample and
     * resets to 0 on each press, lift and miss.
     */
    public int nearestIndex = 0;

    /**
     * 40 dp in pixels; used as the reach around the stroke start and, plus 50 px, around its end.
     */
    public int hitThreshold = AppUtils.dpToPx(40);
    public ListenerHolder listenerWork;
    /**
     * Set by showMode when it is called before layout, so onSizeChanged can draw once a size
     * exists.
     */
    public boolean pendingLayout = false;

    /**
     * True once any press or move event since init landed within hitRadius of any sampled point of
     * any user stroke.
     */
    public boolean touchedOnPath;

    public CustomSvgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores both lists by reference for the side-by-side picture; nothing is drawn here, so call
     * it before the first layout or follow it with showMode.
     */
    public void setupMode1(List<StrokeStyle> list1, List<StrokeStyle> list2) {
        viewMode = 1;
        guideStrokes = list1;
        userStrokes = list2;
    }

    /**
     * Same as setupMode1 but for the looping replay, and it also arms three passes.
     */
    public void setupMode2(List<StrokeStyle> list1, List<StrokeStyle> list2) {
        viewMode = 2;
        guideStrokes = list1;
        userStrokes = list2;
        remainingLoops = 3;
    }

    /**
     * Creates the holder on first use, so even a null listener leaves a holder in place.
     */
    public void setPaintListener(PaintListener listener) {
        getListenerWork().listener = listener;
    }

    /**
     * Unlike setupMode2 it leaves remainingLoops unchanged, so mode 2 set up this way plays as
     * many passes as the field holds.
     */
    public void setupMode(int mode, List<StrokeStyle> list1, List<StrokeStyle> list2) {
        viewMode = mode;
        guideStrokes = list1;
        userStrokes = list2;
    }

    public final PathInfo buildPathInfo(StrokeStyle style) {

        // Parses the data and records the longest contour length in design units before scaling,
        // then scales the path in place to pixels; a null style returns a PathInfo with only its
        // default fields.
        PathInfo info = new PathInfo();

        if (style != null) {

            info.path = PathParser.parse(style.pathData);

            // The closed measure counts the closing segment of each contour in its length.
            PathMeasure measure = new PathMeasure(info.path, true);

            do {
                info.length = Math.max(info.length, measure.getLength());
            } while (measure.nextContour());

            Matrix matrix = new Matrix();
            // With viewSize 630 the scale is 0.5, so a point at (1260, 630) lands at (630, 315).
            float scale = viewSize / (float) DESIGN_SIZE;
            matrix.setScale(scale, scale);

            info.path.transform(matrix);
        }

        return info;
    }

    public final void setupPaint(StrokeStyle style) {

        // A fresh paint each call; with a null style it stays antialiased with the default style,
        // width and color, and a width of 0 or less keeps the default hairline.
        stylePaint = new Paint();
        stylePaint.setAntiAlias(true);

        if (style != null) {

            stylePaint.setStyle(style.paintStyle);

            if (style.strokeWidth > 0) {
                stylePaint.setStrokeWidth(style.strokeWidth);
            }

            stylePaint.setColor(style.color);
            stylePaint.setStrokeCap(Paint.Cap.ROUND);
            stylePaint.setStrokeJoin(Paint.Join.ROUND);
        }
    }

    public final PathEffect createDashEffect(float partLength) {
        // The on interval is the part to show and the off interval is the whole scaled length, so
        // one dash covers the first partLength of each contour and no second dash can start within
        // it.
        return new DashPathEffect(new float[]{partLength, currentPath.length * viewSize / (float) DESIGN_SIZE}, 0f);
    }

    /**
     * Returns the point reached at the given progress; the design length is scaled to viewSize so
     * the dash and getPosTan both measure the scaled path.
     */
    public final float[] drawPathPart(Canvas canvas, float progress, boolean isDashed) {

        if (stylePaint != null) {

            // Progress is a 0 to 1 fraction of the design length turned into pixels: length 1000,
            // viewSize 630 and progress 0.5 give 250 px.
            float partLength = progress * currentPath.length * viewSize / (float) DESIGN_SIZE;

            stylePaint.setPathEffect(isDashed ? dashEffect : createDashEffect(partLength));

            new StringBuilder().append(currentPath.length).append("  ").append(progress).append(" ").append(partLength);

            canvas.drawPath(currentPath.path, stylePaint);

            // The measure starts at the first contour, and getPosTan pins the distance to its
            // length, so the returned point stays on that contour even when partLength runs past
            // its end.
            PathMeasure measure = new PathMeasure(currentPath.path, false);

            float[] position = new float[]{0f, 0f};

            measure.getPosTan(partLength, position, null);

            return position;
        }

        // Without a paint nothing is drawn and the origin comes back.
        return new float[2];
    }

    public final long getDuration(PathInfo info) {

        // Measures the scaled first contour, so the same design stroke runs shorter on a smaller
        // view. The step length times 9 is clamped to 700 to 4000 ms and then scaled: a step
        // length of 100 gives 900 ms, or 450 ms with durationScale 0.5.
        int realDistance = (int) new PathMeasure(info.path, false).getLength();
        long duration = (long) (Math.max(700, Math.min(AppUtils.getStepLength(realDistance) * DURATION_FACTOR, 4000)) * durationScale);

        new StringBuilder().append("realDistance: ").append(realDistance).append(" ").append(AppUtils.getStepLength(realDistance))
                .append(" duration: ").append(duration);

        return duration;
    }

    public final float[] measureProgress(List<int[]> list, int[] point) {

        // Returns {distance along the polyline before the first sample matching point, total
        // polyline length}; a match means both coordinates are within 4 px of a sample. Samples
        // (10,10), (13,14), (16,18), (19,22) with point (19,22) first match at the third sample,
        // giving {5, 15}; with no match both values equal the total.
        float traveled = 0f;
        float total = 0f;

        int[] start = new int[2];

        boolean passed = false;

        for (int[] p : list) {

            // The first sample, or one following a sample whose x is not positive, starts from
            // itself and adds no length.
            if (start[0] <= 0) {
                start[0] = p[0];
                start[1] = p[1];
            }

            total += Math.sqrt(Math.pow(p[0] - start[0], 2) + Math.pow(p[1] - start[1], 2));

            if (point[0] < p[0] + 5 && point[0] > p[0] - 5 && point[1] < p[1] + 5 && point[1] > p[1] - 5) {
                passed = true;
            }

            // After a match, traveled keeps the value from the sample before it, since total has
            // already grown by the step to the matching sample.
            if (!passed) {
                traveled = total;
            }

            start[0] = p[0];
            start[1] = p[1];
        }

        new StringBuilder().append("p: ").append(traveled / total).append(", max: ").append(total)
                .append(", current: ").append(traveled).append(", toEnd: ").append(total - traveled);

        return new float[]{traveled, total};
    }

    public final void drawLine(int startX, int startY, int endX, int endY) {

        // Draws one straight segment in the same place on the shown bitmap and on both overlay
        // bitmaps, so whichever overlay finishStroke picks holds the whole trace; the end point
        // becomes lastPoint so that calls chain.
        if (touchPath != null && mainCanvas != null && basePaint != null) {

            touchPath.reset();
            touchPath.moveTo(startX, startY);
            touchPath.lineTo(endX, endY);

            mainCanvas.drawPath(touchPath, basePaint);

            if (correctCanvas != null && correctPaint != null) {
                correctCanvas.drawPath(touchPath, correctPaint);
            }

            if (touchCanvas != null && wrongPaint != null) {
                touchCanvas.drawPath(touchPath, wrongPaint);
            }

            if (lastPoint != null) {
                lastPoint[0] = endX;
                lastPoint[1] = endY;
            }
        }
    }

    public final int distance(int x1, int y1, int x2, int y2) {

        // Truncates to whole pixels, so a 3 by 4 offset gives 5 and a 1 by 1 offset gives 1.
        int dx = x1 - x2;
        int dy = y1 - y2;

        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    public final void drawBetween(List<int[]> list, int fromX, int fromY, int[] target) {

        // Extends the trace to target from lastPoint, or from the touch point when lastPoint is
        // unset; each coordinate falls back separately when it is 0.
        int currentX = lastPoint[0];
        int currentY = lastPoint[1];

        if (currentX == 0) currentX = fromX;
        if (currentY == 0) currentY = fromY;

        // With a stroke list both points are looked up among the samples; if both are found the
        // trace walks the samples between them so it follows the stroke, and if the target index
        // comes before the start index nothing is drawn. If either is missing a straight line is
        // drawn, and with no list the line goes to the touch point itself.
        if (list != null) {

            int startIndex = -1;
            int endIndex = -1;

            for (int i = 0; i < list.size(); i++) {

                if (currentX == list.get(i)[0] && currentY == list.get(i)[1]) {
                    startIndex = i;
                }

                if (target[0] == list.get(i)[0] && target[1] == list.get(i)[1]) {
                    endIndex = i;
                }

                if (startIndex != -1 && endIndex != -1) {
                    break;
                }
            }

            if (startIndex != -1 && endIndex != -1) {

                lastPoint[0] = currentX;
                lastPoint[1] = currentY;

                // Each drawLine moves lastPoint, so every segment starts where the previous one
                // ended.
                for (int i = startIndex; i <= endIndex; i++) {
                    drawLine(lastPoint[0], lastPoint[1], list.get(i)[0], list.get(i)[1]);
                }

                return;
            }

            drawLine(currentX, currentY, target[0], target[1]);

        } else {
            drawLine(currentX, currentY, fromX, fromY);
        }
    }

    public final void drawToEnd(List<int[]> list, int[] target) {

        // Only a gesture that began near the start can finish. The stroke counts as finished when
        // the length left after the target sample is at most hitThreshold + 50 px, for example 130
        // px with an 80 px threshold, or when the stroke is one repeated point; the whole stroke
        // is then redrawn from its first sample.
        if (startReached) {

            float[] progress = measureProgress(list, target);

            if (progress[1] - progress[0] <= hitThreshold + 50 || allPointsSame(list)) {

                finishReached = true;

                // Clearing lastPoint makes the first segment a dot at the first sample, and each
                // later segment continues from the previous sample.
                lastPoint = new int[2];

                for (int i = 0; i < list.size(); i++) {

                    int[] p = list.get(i);

                    int[] current = lastPoint;

                    if (current[0] == 0) current = p;

                    drawLine(current[0], current[1], p[0], p[1]);

                    new StringBuilder().append(lastPoint[0]).append(" ").append(p[0]);
                }
            }
        }
    }

    public final void drawToNearest(List<int[]> list, int[] target) {

        // Runs on a press: the gesture counts as started when the distance along the stroke to the
        // target sample is at most hitThreshold. If that distance is above 0, samples are drawn
        // from the start until the running length passes it, so a press 30 px in fills about the
        // first 30 px; otherwise a single dot marks the target.
        float[] progress = measureProgress(list, target);
        startReached = progress[0] <= hitThreshold;

        if (progress[0] > 0 && progress[0] <= hitThreshold) {

            float traveled = 0f;

            int[] a = list.get(0);

            for (int i = 0; i < list.size(); i++) {

                int[] b = list.get(i);

                int[] current = lastPoint;

                if (current[0] == 0) {
                    current = b;
                }

                new StringBuilder().append(current[0]).append(" ").append(current[1]).append(" ").append(b[0]).append(" ").append(b[1]);

                drawLine(current[0], current[1], b[0], b[1]);
                // a starts as the first sample, so the first step adds 0.
                traveled += Math.sqrt(Math.pow(a[0] - b[0], 2) + Math.pow(a[1] - b[1], 2));
                a = list.get(i);

                if (progress[0] < traveled) {
                    break;
                }
            }

        } else {
            drawLine(target[0], target[1], target[0], target[1]);
        }
    }

    // Finds how far along the stroke the touch point has advanced from the given index.
    public final int findTargetIndex(List<int[]> list, int[] point, int index) {

        int[] a = list.get(index);
        int[] b = new int[2];
        int[] c = new int[2];
        int totalPoints = list.size();

        // d1 is how far the touch is from anchor sample a; b and c become the first samples ahead
        // of and behind a whose distance from a reaches d1.
        float d1 = distance(a[0], a[1], point[0], point[1]);
        float d2;

        for (int j = index; j >= 0; j--) {
            int[] p = list.get(j);
            d2 = distance(a[0], a[1], p[0], p[1]);
            if (d2 >= d1) {
                c = list.get(j);
                break;
            }
        }

        for (int j = index; j < totalPoints; j++) {
            int[] p = list.get(j);
            d2 = distance(a[0], a[1], p[0], p[1]);
            if (d2 >= d1) {
                b = list.get(j);
                break;
            }
        }

        // A side with no such sample keeps x 0 and is mirrored through a from the other side.
        if (c[0] == 0) {
            c[0] = 2 * a[0] - b[0];
            c[1] = 2 * a[1] - b[1];
        }

        if (b[0] == 0) {
            b[0] = 2 * a[0] - c[0];
            b[1] = 2 * a[1] - c[1];
        }

        float distA = distance(point[0], point[1], b[0], b[1]);
        float distE = distance(a[0], a[1], b[0], b[1]);

        // limit is distE shrunk by distA / (hitRadius² / 2); with hitRadius 69 the divisor is
        // 2380.5, so distE 30 and distA 10 give about 29.87, and the result is the first sample
        // from index at least that far from a.
        float limit = distE - distA / (hitRadius * hitRadius / 2.0f) * distE;
        int targetIndex = -1;

        for (int j = index; j < totalPoints; j++) {
            int[] p = list.get(j);
            d2 = distance(a[0], a[1], p[0], p[1]);
            if (d2 >= limit) {
                targetIndex = j;
                break;
            }
        }

        // With no such sample it falls back to the search start kept by handleTouch, then clamps
        // to the last sample.
        if (targetIndex == -1) targetIndex = nearestIndex;

        return Math.min(list.size() - 1, targetIndex);
    }

    public final boolean isOnPath(float x, float y) {

        // Checks the square of side 2 * hitRadius around every sample of every user stroke, not
        // only the current one; with no samples it returns false.
        for (int[] p : touchPoints) {

            new StringBuilder().append(x).append(" ").append(p[0])
                    .append(" | ").append(y).append(" ").append(p[1])
                    .append(" ").append(touchPoints.size())
                    .append(" ").append(hitRadius);

            if (x < p[0] + hitRadius && x > p[0] - hitRadius && y < p[1] + hitRadius && y > p[1] - hitRadius) {
                return true;
            }
        }

        return false;
    }

    public final boolean allPointsSame(List<int[]> list) {

        // True when all of a stroke's samples land on one pixel, which drawToEnd treats as already
        // finished; a null or empty list gives false.
        if (list == null || list.isEmpty()) {
            return false;
        }

        int[] ref = list.get(0);

        for (int[] p : list) {

            new StringBuilder().append(p[0]).append(" ").append(p[1]);

            if (ref[0] != p[0] || ref[1] != p[1]) {
                return false;
            }
        }

        return true;
    }

    public final void buildTouchPoints() {

        // Runs once per view and only after a size exists: each user stroke is rebuilt in pixels
        // and sampled at each whole distance below its design length. The count follows the design
        // length while the path is scaled, and getPosTan pins the distance, so on a view smaller
        // than 1260 px the later samples repeat the end point.
        if (viewSize > 0 && touchPoints.isEmpty()) {

            // A bare style is enough here, since only the path data is read.
            StrokeStyle style = new StrokeStyle();

            for (int i = 0; i < userStrokes.size(); i++) {

                style.pathData = userStrokes.get(i).pathData;

                PathInfo info = buildPathInfo(style);

                PathMeasure measure = new PathMeasure(info.path, false);

                List<int[]> listSegment = new ArrayList<>();

                for (float j = 0; j < info.length; j++) {

                    float[] coords = new float[2];
                    measure.getPosTan(j, coords, null);

                    touchPoints.add(new int[]{(int) coords[0], (int) coords[1]});
                    listSegment.add(new int[]{(int) coords[0], (int) coords[1]});

                    new StringBuilder().append(i).append(" ").append((int) coords[0]).append(" ").append((int) coords[1]);
                }

                segments.add(listSegment);
            }
        }
    }

    public final void renderBoth() {

        // Mode 1 paints both lists in fullColor, the color composeSideBySide scans for, then swaps
        // mainBitmap for the joined double-width picture when both lists have strokes.
        // composeSideBySide recycles secondBitmap, so init must run before this is called again.
        if (viewSize > 0 && guideStrokes != null && userStrokes != null && mainBitmap != null && secondBitmap != null) {

            drawGuideStrokes(guideStrokes, mainBitmap, guideWidth);
            drawGuideStrokes(userStrokes, secondBitmap, guideWidth);

            if (!guideStrokes.isEmpty() && !userStrokes.isEmpty()) {
                mainBitmap = composeSideBySide(mainBitmap, secondBitmap);
            }

            if (mainBitmap != null) {
                setImageBitmap(mainBitmap);
            }
        }
    }

    public final void drawStrokes(List<StrokeStyle> strokes, Bitmap bitmap, int color, int width) {

        // Overwrites width and color on the caller's StrokeStyle objects, so later draws of the
        // same list see these values; each stroke is drawn in full.
        if (bitmap != null) {

            Canvas canvas = new Canvas(bitmap);

            for (int i = 0; i < strokes.size(); i++) {
                strokes.get(i).setStrokeWidth(width);
                strokes.get(i).setColor(color);
                setupPaint(strokes.get(i));
                currentPath = buildPathInfo(strokes.get(i));
                drawPathPart(canvas, 1.0f, false);
            }
        }
    }

    public final void drawGuideStrokes(List<StrokeStyle> strokes, Bitmap bitmap, int width) {
        drawStrokes(strokes, bitmap, fullColor, width);
    }

    public final void drawHintStrokes(List<StrokeStyle> strokes, Bitmap bitmap) {

        // Outlines each stroke with the fixed dash, in the direction color at hintWidth, again
        // changing the StrokeStyle objects themselves.
        if (bitmap != null) {

            Canvas canvas = new Canvas(bitmap);

            for (int i = 0; i < strokes.size(); i++) {
                strokes.get(i).setPaintStyle(Paint.Style.STROKE);
                strokes.get(i).setStrokeWidth(hintWidth);
                strokes.get(i).setColor(directionColor);
                setupPaint(strokes.get(i));
                currentPath = buildPathInfo(strokes.get(i));
                drawPathPart(canvas, 1.0f, true);
            }
        }
    }

    public final void drawStaticStrokes(List<StrokeStyle> strokes, Bitmap bitmap) {

        // Keeps each stroke's own style and width, changes only the color, and shows the bitmap at
        // once.
        if (bitmap != null) {

            Canvas canvas = new Canvas(bitmap);

            for (int i = 0; i < strokes.size(); i++) {
                strokes.get(i).setColor(directionColor);
                setupPaint(strokes.get(i));
                currentPath = buildPathInfo(strokes.get(i));
                drawPathPart(canvas, 1.0f, false);
            }

            setImageBitmap(bitmap);
        }
    }

    public final void animateNextStroke() {

        // Demo with the hand image: the hand glides to the stroke start and pulses for 500 ms,
        // then the stroke is drawn with the hand following its tip, and the next stroke starts
        // duration + 500 ms later. After the last stroke the hand moves toward the view's
        // bottom-right, is removed 500 ms later, and resetToStart redraws the lesson. The context
        // must be an Activity, and userStrokes must hold an entry at currentIndex.
        if (userStrokes != null && mainBitmap != null && handImage != null) {

            // The canvas wraps the bitmap that mainBitmap holds at this moment, and frames keep
            // drawing into it even if the field is replaced.
            Canvas canvas = new Canvas(mainBitmap);

            userStrokes.get(currentIndex).setStrokeWidth(guideWidth);
            userStrokes.get(currentIndex).setPaintStyle(Paint.Style.STROKE);
            userStrokes.get(currentIndex).setColor(paintColor);
            setupPaint(userStrokes.get(currentIndex));

            currentPath = buildPathInfo(userStrokes.get(currentIndex));
            long duration = getDuration(currentPath);

            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }

            // This offset is added to every path point before moving the hand, which sits in the
            // activity's content view rather than in this view.
            int[] offset = AppUtils.getViewOffset((Activity) getContext(), this);

            PathMeasure measure = new PathMeasure(currentPath.path, false);
            float[] start = new float[]{0f, 0f};
            measure.getPosTan(0, start, null);

            handImage.animate().x(start[0] + offset[0]).setDuration(500).start();
            handImage.animate().y(start[1] + offset[1]).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();

            // Grows to 1.1 and back once around its centre, 2 × 250 ms, matching the 500 ms move
            // and the animator's start delay.
            Animation scale = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(250);
            scale.setRepeatCount(1);
            scale.setRepeatMode(Animation.REVERSE);

            handImage.startAnimation(scale);

            animator = ValueAnimator.ofFloat(0f, 1f);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float value = (float) animation.getAnimatedValue();
                    float[] position = drawPathPart(canvas, value, false);

                    if (mainBitmap != null) {
                        setImageBitmap(mainBitmap);
                    }

                    position[0] += offset[0];
                    position[1] += offset[1];

                    if (handImage != null) {
                        // Zero-length animations make the hand jump to the stroke tip on each
                        // frame.
                        handImage.animate().x(position[0]).setDuration(0).start();
                        handImage.animate().y(position[1]).setDuration(0).start();

                        new StringBuilder().append(" ").append(position[0]).append(" ").append(position[1]);
                    }
                }
            });

            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(duration);
            animator.setStartDelay(500);
            animator.start();

            // Drops any earlier pending step so only one chain of strokes runs.
            if (handler != null && nextStepRunnable != null) {
                handler.removeCallbacks(nextStepRunnable);
                handler = null;
                nextStepRunnable = null;
            }

            handler = new Handler();

            nextStepRunnable = new Runnable() {
                @Override
                public void run() {

                    if (currentIndex + 1 < userStrokes.size()) {
                        currentIndex++;
                        animateNextStroke();
                    } else {

                        if (handImage != null) {
                            handImage.animate().x(offset[0] + viewSize).setDuration(500).start();
                            handImage.animate().y(offset[1] + viewSize).setDuration(500).start();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stopAnimations();
                                }
                            }, 500);
                        }

                        resetToStart();
                    }
                }
            };

            // Fires after the start delay plus the run time, when the stroke is fully drawn.
            handler.postDelayed(nextStepRunnable, duration + 500);
        }
    }

    public final void animateUserStrokes() {

        // Mode 2 replay without the hand: each stroke is drawn over its duration and the next
        // starts as soon as it ends. After the last stroke the speed returns to normal; while more
        // than one pass remains, the count drops and resetToStart redraws the lesson before
        // restartIfModeTwo plays it again. A count of 3 gives three passes and is then set back to
        // 3 for the next start.
        if (guideStrokes != null && userStrokes != null && mainBitmap != null && currentIndex < userStrokes.size()) {

            Canvas canvas = new Canvas(mainBitmap);

            userStrokes.get(currentIndex).setStrokeWidth(guideWidth);
            userStrokes.get(currentIndex).setPaintStyle(Paint.Style.STROKE);
            userStrokes.get(currentIndex).setColor(paintColor);
            setupPaint(userStrokes.get(currentIndex));

            currentPath = buildPathInfo(userStrokes.get(currentIndex));
            long duration = getDuration(currentPath);

            new StringBuilder().append(currentIndex).append(" ").append(currentPath.length).append(" ").append(userStrokes.size()).append(" ").append(duration);

            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }

            animator = ValueAnimator.ofFloat(0f, 1f);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float progress = (float) animation.getAnimatedValue();
                    drawPathPart(canvas, progress, false);

                    if (mainBitmap != null) {
                        setImageBitmap(mainBitmap);
                    }
                }
            });

            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(duration);
            animator.start();

            if (handler != null && nextStepRunnable != null) {
                handler.removeCallbacks(nextStepRunnable);
                handler = null;
                nextStepRunnable = null;
            }

            handler = new Handler();

            nextStepRunnable = new Runnable() {
                @Override
                public void run() {

                    if (currentIndex + 1 < userStrokes.size()) {
                        currentIndex++;
                        animateUserStrokes();
                    } else {

                        durationScale = 1;
                        currentIndex = 0;

                        if (remainingLoops > 1) {
                            remainingLoops--;
                            resetToStart();
                            restartIfModeTwo();
                        } else {
                            remainingLoops = 3;
                        }
                    }
                }
            };

            handler.postDelayed(nextStepRunnable, duration);
        }
    }

    public final void drawModeTwo() {

        // Mode 2 still picture, drawn only while the replay is at its first stroke: every guide
        // stroke in the direction color, then each drawn again with its style as drawStaticStrokes
        // left it.
        if (guideStrokes != null && mainBitmap != null && currentIndex == 0) {

            Canvas canvas = new Canvas(mainBitmap);

            drawStaticStrokes(guideStrokes, mainBitmap);

            for (int i = 0; i < guideStrokes.size(); i++) {
                setupPaint(guideStrokes.get(i));
                currentPath = buildPathInfo(guideStrokes.get(i));
                drawPathPart(canvas, 1.0f, false);
            }

            setImageBitmap(mainBitmap);
        }
    }

    public void restartIfModeTwo() {

        new StringBuilder().append("start: ").append(viewSize);

        // Entry point for the mode 2 replay; it does nothing before layout or in other modes.
        if (viewMode == 2 && viewSize > 0) {
            animateUserStrokes();
        }
    }

    public final void drawModeThree() {

        // Mode 3 samples the strokes for touch, lays a wide background-colored lane under each
        // user stroke, then draws the guide strokes over it in the direction color.
        if (guideStrokes != null && userStrokes != null && mainBitmap != null) {

            buildTouchPoints();

            drawStrokes(userStrokes, mainBitmap, backgroundColor, traceWidth);

            setImageBitmap(mainBitmap);

            drawStaticStrokes(guideStrokes, mainBitmap);
        }
    }

    public final void drawModeFour() {

        // Mode 4 draws the same lanes, with a thin dashed hint along each user stroke in place of
        // the guide strokes.
        if (guideStrokes != null && userStrokes != null && mainBitmap != null) {

            buildTouchPoints();

            drawStrokes(userStrokes, mainBitmap, backgroundColor, traceWidth);

            setImageBitmap(mainBitmap);

            drawHintStrokes(userStrokes, mainBitmap);
        }
    }

    public final void drawModeFive() {

        // Mode 5 draws the lanes only, with no guide drawn on them.
        if (guideStrokes != null && userStrokes != null && mainBitmap != null) {

            buildTouchPoints();

            drawStrokes(userStrokes, mainBitmap, backgroundColor, traceWidth);

            setImageBitmap(mainBitmap);
        }
    }

    public final void init() {

        // Called on every size change and reset: derives sizes from viewSize, reloads colors,
        // replaces the bitmaps with blank ones so earlier drawing is gone, rebuilds the paints and
        // clears the lesson flags. It leaves onTrack, nearestIndex, currentIndex, remainingLoops
        // and the sampled points as they are, and createBitmap needs viewSize above 0.
        if (viewSize > 0) {

            // Each factor is a design constant over 1260: 60, 40, 1080, 40, 1100, 138 and 52. With
            // viewSize 630 these give 30, 20, 540, 20, 550, 69 and 26 px.
            offsetX = (int) ((float) viewSize * 0.04761905f);

            rangeMinX = (int) ((float) viewSize * 0.031746034f);
            rangeMaxX = (int) ((float) viewSize * 0.85714287f);
            rangeMinY = (int) ((float) viewSize * 0.031746034f);
            rangeMaxY = (int) ((float) viewSize * 0.8730159f);

            traceWidth = (int) ((float) viewSize * 0.10952381f);
            guideWidth = (int) ((float) viewSize * 0.041269843f);
        }

        new StringBuilder().append(viewSize).append(" ").append(rangeMinX).append(" ").append(rangeMaxX).append(" ").append(rangeMinY).append(" ").append(rangeMaxY);

        backgroundColor = ContextCompat.getColor(getContext(), R.color.svg_background_color);
        fullColor = ContextCompat.getColor(getContext(), R.color.svg_paint_all_color);
        paintColor = ContextCompat.getColor(getContext(), R.color.svg_paint_color);
        directionColor = ContextCompat.getColor(getContext(), R.color.svg_directions_color);
        successColor = ContextCompat.getColor(getContext(), R.color.svg_correct_color);
        correctColor = ContextCompat.getColor(getContext(), R.color.svg_paint_correct_color);
        wrongColor = ContextCompat.getColor(getContext(), R.color.svg_paint_wrong_color);

        mainBitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_4444);

        if (viewMode == 1) {
            secondBitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_4444);
        }

        // Tracing modes get the two overlay bitmaps that drawLine fills alongside the shown one.
        if (viewMode == 3 || viewMode == 4 || viewMode == 5) {
            correctBitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_4444);
            touchBitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_4444);
            correctCanvas = new Canvas(correctBitmap);
            touchCanvas = new Canvas(touchBitmap);
        }

        mainCanvas = new Canvas(mainBitmap);

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Paints are built after the widths above, since they copy guideWidth.
        initPaints();

        hasTouched = false;
        endChecked = false;

        startReached = false;
        finishReached = false;

        strokeIndex = 0;
        pointCount = 0;

        touchedOnPath = false;
    }

    public final void initPaints() {

        // All three trace paints share one width, cap and join and differ only in color, so the
        // overlays match the shown trace line for line.
        touchPath = new Path();

        basePaint = new Paint();
        basePaint.setColor(paintColor);
        basePaint.setAntiAlias(true);
        basePaint.setStrokeWidth(guideWidth);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setStrokeJoin(Paint.Join.ROUND);
        basePaint.setStrokeCap(Paint.Cap.ROUND);

        correctPaint = new Paint(basePaint);
        correctPaint.setColor(correctColor);

        wrongPaint = new Paint(basePaint);
        wrongPaint.setColor(wrongColor);
    }

    public void showMode() {

        new StringBuilder().append("show: ").append(viewSize);

        // Draws the picture for viewMode, and any other mode value draws nothing; before layout it
        // only flags itself for onSizeChanged.
        if (viewSize > 0) {

            switch (viewMode) {
                case 1:
                    renderBoth();
                    break;
                case 2:
                    drawModeTwo();
                    break;
                case 3:
                    drawModeThree();
                    break;
                case 4:
                    drawModeFour();
                    break;
                case 5:
                    drawModeFive();
                    break;
            }
        } else {
            pendingLayout = true;
        }
    }

    public void showHandAndAnimate() {

        // Adds the hand image to the activity's content view on the first call, starting it at the
        // view's bottom-right corner, then starts the stroke demo from currentIndex; without a
        // content view nothing happens.
        ViewGroup contentView = getContentView();

        if (contentView != null) {

            if (handImage == null) {

                handImage = new ImageView(getContext());
                handImage.setImageResource(R.drawable.ic_hand);

                contentView.addView(handImage, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                handImage.animate().alpha(1f).setDuration(250).start();

                int[] offset = AppUtils.getViewOffset((Activity) getContext(), this);

                handImage.animate().x(offset[0] + viewSize).setDuration(0).start();
                handImage.animate().y(offset[1] + viewSize).setDuration(0).start();
            }

            animateNextStroke();
        }
    }

    private ViewGroup getContentView() {

        // Looks up the activity's content container; the context must be an Activity.
        Window window = ((Activity) getContext()).getWindow();

        if (window != null) {
            return (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        }

        return null;
    }

    // Joins both bitmaps side by side, aligned by the painted columns found in each of them.
    public final Bitmap composeSideBySide(Bitmap first, Bitmap second) {

        // 0 is the not-found value for every bound found below.
        int firstMinX = 0, secondMinX = 0, leftBound = 0, secondLeftBound = 0;

        if (mainBitmap != null && secondBitmap != null) {

            // Rightmost painted column of the first bitmap, found by scanning leftward; leftBound
            // places that column offsetX short of the result's middle.
            for (int x = rangeMaxX; x >= rangeMinX; x--) {
                for (int y = rangeMinY; y < rangeMaxY; y++) {
                    if (mainBitmap.getPixel(x, y) == fullColor) {
                        leftBound = viewSize - x - offsetX;
                        break;
                    }
                }
                if (leftBound != 0) break;
            }

            // Leftmost painted column of the second bitmap, placed offsetX past the middle.
            for (int x = rangeMinX; x < rangeMaxX; x++) {
                for (int y = rangeMinY; y < rangeMaxY; y++) {
                    if (secondBitmap.getPixel(x, y) == fullColor) {
                        secondLeftBound = viewSize - x + offsetX;
                        secondMinX = x;
                        break;
                    }
                }
                if (secondLeftBound != 0) break;
            }

            // Leftmost painted column of the first bitmap.
            for (int x = rangeMinX; x < rangeMaxX; x++) {
                for (int y = rangeMinY; y < rangeMaxY; y++) {
                    if (mainBitmap.getPixel(x, y) == fullColor) {
                        firstMinX = x;
                        break;
                    }
                }
                if (firstMinX != 0) break;
            }
        }

        // Shifting both by diff keeps a 2 * offsetX gap between the first picture's right edge and
        // the second's left edge. With viewSize 630, offsetX 30, the first painted from 100 to 400
        // and the second from 120: leftBound 200, secondLeftBound 540, diff -20, so the first goes
        // at 220 and ends at 620, and the second goes at 560 and starts at 680.
        int diff = firstMinX - secondMinX;

        new StringBuilder().append(leftBound).append(" ").append(secondLeftBound).append(" ")
                .append(firstMinX).append(" ").append(secondMinX).append(" ").append(diff);

        Bitmap result = Bitmap.createBitmap((int) (viewSize * 2f), first.getHeight(), first.getConfig());

        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(first, leftBound - diff, 0, null);
        canvas.drawBitmap(second, secondLeftBound - diff, 0, null);

        // The second bitmap is recycled here, so the caller must not draw it again.
        second.recycle();
        return result;
    }

    public final Bitmap overlayBitmaps(Bitmap base, Bitmap overlay) {

        // Returns a new bitmap shaped like base with overlay drawn on top at the origin; neither
        // input is changed.
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());

        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(overlay, 0, 0, null);

        return result;
    }

    public final void animateOverlay() {

        // Paints the success color over the traced work. While strokeIndex points at a stroke,
        // that stroke is animated over its duration; once strokeIndex has passed the last stroke,
        // as after an accepted lesson, each stroke's path data is appended to the style's path
        // data and the result is drawn in one pass. A new StrokeStyle keeps the lesson's own
        // styles untouched.
        if (userStrokes != null && mainBitmap != null) {

            Canvas overlayCanvas = new Canvas(mainBitmap);
            StrokeStyle style = new StrokeStyle();
            style.setPaintStyle(Paint.Style.STROKE);
            style.setColor(successColor);
            style.setStrokeWidth(guideWidth);

            if (strokeIndex < userStrokes.size()) {

                style.pathData = userStrokes.get(strokeIndex).pathData;
                setupPaint(style);
                currentPath = buildPathInfo(style);
                long duration = getDuration(currentPath);

                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                }

                animator = ValueAnimator.ofFloat(0f, 1f);

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        float progress = (float) animation.getAnimatedValue();
                        drawPathPart(overlayCanvas, progress, false);

                        if (mainBitmap != null) {
                            setImageBitmap(mainBitmap);
                        }
                    }
                });

                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(duration);
                animator.start();

            } else {

                for (int i = 0; i < userStrokes.size(); i++) {
                    style.pathData += userStrokes.get(i).pathData;
                }

                setupPaint(style);
                currentPath = buildPathInfo(style);
                drawPathPart(overlayCanvas, 1.0f, false);
                setImageBitmap(mainBitmap);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The height becomes viewSize, and init runs on every non-zero size change, wiping earlier
        // drawing; a showMode call made before layout runs now.
        super.onSizeChanged(w, h, oldw, oldh);

        if (h > 0) {

            new StringBuilder().append("onSizeChanged: ").append(h);

            viewSize = h;
            init();

            if (pendingLayout) {
                pendingLayout = false;
                showMode();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Modes 3 to 5 track the finger once init has run; mode 2 only speeds up later strokes
        // when the finger lifts. Every event returns true so the gesture keeps coming here, except
        // unlisted actions in the tracing modes, which return false without redrawing.
        if (touchPath != null && (viewMode == 3 || viewMode == 4 || viewMode == 5)) {

            int touchX = (int) event.getX();
            int touchY = (int) event.getY();

            new StringBuilder().append(event.getAction()).append(" ").append(touchX).append(" ").append(touchY).append(" ").append(getX()).append(" ").append(getY()).append(" ").append(DESIGN_SIZE).append(" ").append(viewSize);

            // getAction is not masked, so cancel and the pointer-down and pointer-up events of
            // extra fingers fall to the default branch.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // A press after a reported result or during the hand demo restarts the lesson
                    // first.
                    if (endChecked || handImage != null) {
                        resetToStart();
                    }

                    stopAnimations();

                    if (!hasTouched) {

                        ListenerHolder holder = listenerWork;

                        if (holder != null && holder.listener != null) {
                            holder.listener.onStart();
                        }

                        hasTouched = true;
                    }

                    // A fresh wrong-trace bitmap per gesture means a failure overlay shows only
                    // the last gesture, while correctBitmap keeps every line drawn since init.
                    touchBitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_4444);
                    touchCanvas = new Canvas(touchBitmap);

                    nearestIndex = 0;
                    lastPoint = new int[2];

                    if (!touchedOnPath && isOnPath(touchX, touchY)) {
                        touchedOnPath = true;
                    }

                    handleTouch(event.getAction(), touchX, touchY);

                    new StringBuilder().append("x: ").append(touchX).append(", y:").append(touchY);

                    break;

                case MotionEvent.ACTION_MOVE:

                    if (!touchedOnPath && isOnPath(touchX, touchY)) {
                        touchedOnPath = true;
                    }

                    handleTouch(event.getAction(), touchX, touchY);

                    break;

                case MotionEvent.ACTION_UP:

                    handleTouch(event.getAction(), touchX, touchY);

                    touchPath.reset();

                    lastPoint = new int[2];
                    nearestIndex = 0;
                    pointCount = 0;

                    // Order matters: the last stroke done cleanly reports success; a first-stroke
                    // tap that never touched any stroke restarts quietly; a clean stroke, or any
                    // gesture that never touched a stroke, moves on to the next stroke; anything
                    // else reports failure. The third test reads as (startReached && finishReached
                    // && onTrack) || !touchedOnPath.
                    if (!endChecked) {

                        if (strokeIndex == userStrokes.size() - 1 && startReached && finishReached && onTrack) {
                            strokeIndex++;
                            finishStroke(true);
                        } else if (strokeIndex == 0 && !startReached && !finishReached && !touchedOnPath) {
                            resetToStart();
                        } else if (startReached && finishReached && onTrack || !touchedOnPath) {
                            strokeIndex++;
                        } else {
                            finishStroke(false);
                        }

                        startReached = false;
                        finishReached = false;
                        onTrack = true;
                    }

                    new StringBuilder().append("x: ").append(touchX).append(", y:").append(touchY);

                    break;

                default:
                    return false;
            }

            invalidate();
        } else if (touchPath != null && viewMode == 2 && event.getAction() == MotionEvent.ACTION_UP) {
            // Halves the duration of later replay strokes until the pass ends.
            durationScale = 0.5f;
        }

        return true;
    }

    public final void handleTouch(int action, int x, int y) {

        // Matches one touch to the current stroke and draws accordingly; once strokeIndex has
        // passed the last stroke, touches draw nothing. It takes the first sample from
        // nearestIndex within hitRadius and refines it with findTargetIndex. Failing that, the
        // touch counts only if the gesture is still on track, lies near any stroke and is within
        // hitThreshold of the stroke's first sample.
        if (segments != null && !segments.isEmpty() && strokeIndex < segments.size()) {

            int[] targetPoint = new int[]{0, 0};
            boolean reached = false;
            int listSize = segments.get(strokeIndex).size();

            for (int i = nearestIndex; i < listSize; i++) {

                targetPoint = segments.get(strokeIndex).get(i);

                if (distance(x, y, targetPoint[0], targetPoint[1]) <= hitRadius) {
                    reached = true;
                    int targetIndex = findTargetIndex(segments.get(strokeIndex), new int[]{x, y}, i);
                    targetPoint = segments.get(strokeIndex).get(targetIndex);
                    break;
                }

                // nearestIndex trails the scan by one, so a hit at sample 5 on a scan starting at
                // 0 leaves it at 3 for the next event.
                nearestIndex = i > 0 ? i - 1 : 0;

                if (nearestIndex > segments.get(strokeIndex).size() - 1) {
                    nearestIndex = segments.get(strokeIndex).size() - 1;
                }
            }

            if (!reached) {

                reached = onTrack && isOnPath(x, y);

                nearestIndex = 0;
                targetPoint = segments.get(strokeIndex).get(nearestIndex);

                if (reached && (float) Math.sqrt(Math.pow(x - targetPoint[0], 2) + Math.pow(y - targetPoint[1], 2)) <= hitThreshold) {
                    reached = true;
                } else {
                    reached = false;
                }
            }

            // A hit is drawn along the stroke in the way chosen by press, lift or move; a miss
            // draws a free line to the finger and marks the gesture off track, which also blocks
            // the start fallback for the rest of it.
            if (reached) {

                if (action == MotionEvent.ACTION_DOWN) {
                    drawToNearest(segments.get(strokeIndex), targetPoint);
                } else if (action == MotionEvent.ACTION_UP) {
                    drawToEnd(segments.get(strokeIndex), targetPoint);
                } else {
                    drawBetween(segments.get(strokeIndex), x, y, targetPoint);
                }

            } else {
                drawBetween(null, x, y, targetPoint);
            }

            if (!reached) {
                onTrack = false;
            }
        }
    }

    public void finishStroke(boolean isCorrect) {

        // Reports the lesson result once: endChecked stops further decisions and makes the next
        // press restart. With a touch recorded it lays the matching overlay over the shown
        // picture, animates the success color through animateOverlay and reports isCorrect;
        // without one it reports failure and draws nothing.
        endChecked = true;

        if (userStrokes != null && mainBitmap != null) {

            currentIndex = 0;

            if (hasTouched) {

                new StringBuilder().append("onEndCheck: ").append(isCorrect).append(" ").append(strokeIndex).append(strokeIndex).append(" ").append(userStrokes.size());

                Bitmap overlay = isCorrect ? correctBitmap : touchBitmap;
                // mainBitmap becomes a new bitmap, while mainCanvas still targets the old one
                // until the next init.
                mainBitmap = overlayBitmaps(mainBitmap, overlay);
                animateOverlay();

                ListenerHolder holder = listenerWork;

                if (holder != null && holder.listener != null) {
                    holder.listener.onResult(isCorrect);
                }

            } else {

                ListenerHolder holder = listenerWork;

                if (holder != null && holder.listener != null) {
                    holder.listener.onResult(false);
                }
            }
        }
    }

    public void resetToStart() {

        // Cancels the demo or replay and any pending step, then rebuilds the bitmaps and flags and
        // redraws the mode from the first stroke; the hand image is left for stopAnimations.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        animator = null;

        if (handler != null && nextStepRunnable != null) {
            handler.removeCallbacks(nextStepRunnable);
            handler = null;
            nextStepRunnable = null;
        }

        currentIndex = 0;
        init();
        showMode();
    }

    public final void stopAnimations() {

        // Stops the animator and the pending step and removes the hand image; unlike resetToStart
        // it keeps the animator object and leaves the picture as it is.
        if (animator != null) {
            animator.cancel();
        }

        if (handler != null && nextStepRunnable != null) {
            handler.removeCallbacks(nextStepRunnable);
            handler = null;
            nextStepRunnable = null;
        }

        ViewGroup contentView = getContentView();

        if (contentView != null && handImage != null) {
            contentView.removeView(handImage);
        }

        handImage = null;
    }

    public void release() {

        // Frees everything for good: bitmaps are recycled, and the stroke lists are cleared, which
        // empties the caller's own lists because setupMode keeps references. A new setupMode and
        // init are needed before the view can draw again.
        stopAnimations();

        // This creates a holder if there was none; the holder is dropped further down.
        setPaintListener(null);

        if (mainBitmap != null) {
            mainBitmap.recycle();
            mainBitmap = null;
        }

        if (secondBitmap != null) {
            secondBitmap.recycle();
            secondBitmap = null;
        }

        if (correctBitmap != null) {
            correctBitmap.recycle();
            correctBitmap = null;
        }

        if (touchBitmap != null) {
            touchBitmap.recycle();
            touchBitmap = null;
        }

        if (mainCanvas != null) {
            mainCanvas = null;
        }

        if (correctCanvas != null) {
            correctCanvas = null;
        }

        if (touchCanvas != null) {
            touchCanvas = null;
        }

        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        if (guideStrokes != null) {
            guideStrokes.clear();
            guideStrokes = null;
        }

        if (userStrokes != null) {
            userStrokes.clear();
            userStrokes = null;
        }

        if (listenerWork != null) {
            listenerWork = null;
        }

        if (touchPath != null) {
            touchPath = null;
        }
    }

    private ListenerHolder getListenerWork() {

        if (listenerWork != null) {
            return listenerWork;
        }

        listenerWork = new ListenerHolder();

        return listenerWork;
    }

    /**
     * Readers check both the holder and its listener for null, so the listener may be set before
     * or after the rest of the setup.
     */
    public static class ListenerHolder {
        public PaintListener listener;
    }

    /**
     * onStart fires on the first press after each init; onResult fires from finishStroke with the
     * verdict.
     */
    public interface PaintListener {
        public void onStart();

        public void onResult(boolean isCorrect);
    }
}
