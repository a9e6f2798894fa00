/*
 * Draws a horizontally scrolling bar-and-line chart of DataPoint items in a RecyclerView, one
 * adapter item per point. setChartData stores the items, compacts long empty stretches and pads
 * short series, then setUpGraph turns every point into pixel geometry (PointLayout) and hands it
 * to a GraphAdapter. Setup needs the non-zero width that onSizeChanged records, so whichever of
 * the two runs last builds the graph. After that, scrolling and zooming move the visible window,
 * and updateVisibleRange rescales the points in that window to the window's own maxima. Zoom
 * buttons and pinch gestures both change visibleCount and the adapter item width, sharing
 * zoomScale.
 */
package com.norvotix.widgets.graphPerformance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.italian.R;
import com.norvotix.utils.SpeedyLinearLayoutManager;
import com.norvotix.utils.AppUtils;

import db.PointLayout;
import chart.DataPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GraphView extends RecyclerView {

    public ScaleGestureDetector scaleDetector;
    public ArrayList<DataPoint> items = new ArrayList<>();
    public GraphAdapter graphAdapter;
    /**
     * Indexed like items: entry i holds the geometry of items[i], and computePoints either appends
     * or replaces by that index.
     */
    public ArrayList<PointLayout> pointLayouts = new ArrayList<>();
    /**
     * contentWidth stays 0 until onSizeChanged reports a real width, and setUpGraph does nothing
     * while it is 0.
     */
    public int contentWidth = 0, contentHeight = 0;
    /**
     * Set once setUpGraph has built the adapter, so a later onSizeChanged does not rebuild it.
     */
    public boolean initialized = false;

    public int viewMode, timeUnit;

    /**
     * Base width of one point at zoomScale 1; zooming changes only the adapter's item width, never
     * this value.
     */
    public int itemWidth = getResources().getDimensionPixelSize(R.dimen.graph_item_width);
    /**
     * Starting guess only; onSizeChanged replaces it with contentWidth / itemWidth, e.g. 1080 /
     * 108 = 10.
     */
    public int visibleCount = 10;

    public float lastMaxValues[] = new float[4];

    /**
     * Half-open window [start, end) of item indexes last scaled; {0, 0} means no window yet, which
     * computeVisibleBounds treats as the first layout.
     */
    public int[] visibleRange = new int[2];

    /**
     * -1 until the first scroll state change arrives from the listener in setUpGraph.
     */
    public int scrollState = -1;

    public float zoomScale = 1.0f;
    /**
     * Pinch and zoom-out limit: tablets (resource value 1) may shrink items to half their base
     * width, other devices to 70%.
     */
    public float minScale = getResources().getInteger(R.integer.tablete) == 1 ? 0.5f : 0.7f;
    public float maxScale = 2.0f;

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {

        // Height is fixed from resources; onSizeChanged also forwards this value to super instead
        // of the measured height.
        contentHeight = getResources().getDimensionPixelSize(R.dimen.graph_height);

        setLayoutManager(new SpeedyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setItemAnimator(null);
    }

    private void setUpGraph(Context context) {
        // Both sizes must be known because point heights and item width are derived from them;
        // otherwise the call is a no-op and onSizeChanged retries later.
        if (contentWidth > 0 && contentHeight > 0) {
            pointLayouts = new ArrayList<>();
            // The first pass scales every point against the maxima of the whole series;
            // updateVisibleRange later rescales just the visible window.
            computePoints(computeMaxValues(0, items.size()), 0, items.size());

            if (!pointLayouts.isEmpty()) {

                // Each item gets an equal share of the width, e.g. 1080 px / 10 points = 108 px.
                int calculatedItemWidth = contentWidth / visibleCount;

                graphAdapter = new GraphAdapter(context, viewMode, pointLayouts, timeUnit, calculatedItemWidth);
                setAdapter(graphAdapter);


                v1(graphAdapter.getItemCount() - 1);

                n(new OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        scrollState = newState;
                        // Refreshing on idle and while dragging, but not on every settling frame
                        // of a fling, limits how often points are recomputed.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            refreshVisibleRange(GraphView.this);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            refreshVisibleRange(GraphView.this);
                        }
                    }
                });

                // Scales the initial window right away instead of waiting for the first scroll.
                updateVisibleRange();

                graphAdapter.setSelectionListener(new GraphAdapter.SelectionListener() {
                    @Override
                    public boolean onPointSelected(int position) {
                        // Always false; selection does nothing beyond what the adapter does
                        // itself.
                        return false;
                    }
                });

                initialized = true;
            }
        }
    }

    public final boolean hasValue(DataPoint data) {
        // Only the bar value counts, so a point with a line value but a zero bar is treated as
        // empty here.
        return data.barValue > 0;
    }

    // Collapses long runs of empty points into a "..." marker and pads the start with empty periods
    // until at least visibleCount points exist.
    public final void compactItems() {
        // Example: values [5, 0, 0, 0, 0, 3] become [5, 0, "...", 0, 3]: the first empty, a second
        // empty relabelled "...", the last empty of the run, then the next valued point. Runs
        // shorter than 4 are copied whole. Empties before the first valued point are dropped,
        // because hasItem is still false and they are neither counted nor added unless one is the
        // final item.
        if (items != null) {
            ArrayList<DataPoint> originalItems = new ArrayList<>(items);

            if (!originalItems.isEmpty()) {
                items.clear();

                int startPosition = -1;
                int searchEmpty = 0;
                boolean hasItem = false;
                DataPoint temp = null;

                for (int i = 0; i < originalItems.size(); i++) {
                    temp = originalItems.get(i);

                    if (hasItem && !hasValue(temp)) {
                        if (startPosition == -1) {
                            startPosition = i;
                        }
                        searchEmpty++;
                    }


                    if (hasValue(originalItems.get(i)) || i == (originalItems.size() - 1)) {
                        if (searchEmpty >= 4) {
                            items.add(originalItems.get(startPosition));
                            items.add(originalItems.get(startPosition + 1));
                            // setLabel changes the DataPoint shared with the original list;
                            // computePoints later finds these markers by the "..." text.
                            items.get(items.size() - 1).setLabel("...");
                            items.add(originalItems.get(startPosition + searchEmpty - 1));

                            // Skips adding the closing point when it carries the same label as the
                            // last empty just added, which happens when the run ends the list.
                            if (!items.get(items.size() - 1).label.equalsIgnoreCase(originalItems.get(i).label)) {
                                items.add(originalItems.get(i));
                            }
                        } else {
                            if (searchEmpty > 0) {
                                for (int j = startPosition; j < startPosition + searchEmpty; j++) {
                                    items.add(originalItems.get(j));
                                }
                                // When the run reaches the last item, i is already inside the
                                // copied run and must not be added twice.
                                if (startPosition + searchEmpty - 1 != i) {
                                    items.add(originalItems.get(i));
                                }
                            } else {
                                items.add(originalItems.get(i));
                            }
                        }
                        startPosition = -1;
                        searchEmpty = 0;
                    }

                    if (!items.isEmpty()) {
                        hasItem = true;
                    }
                }
            }
        }

        // Padding keeps the chart at least one screen of points wide, with empty periods placed
        // before the real data.
        if(items == null || items.size() < visibleCount) {
            if(items == null) {
                items = new ArrayList<>();
            }

            ArrayList<DataPoint> newData = new ArrayList<>(items);

            Date currentDate = newData.isEmpty() ? new Date() : newData.get(0).date;

            Calendar from = AppUtils.getCalendar();
            Calendar to = AppUtils.getCalendar();

            from.setTime(currentDate);
            // timeUnit is a Calendar field; e.g. 3 items, visibleCount 10, days: from is 7 days
            // before the first date at midnight and to is the day before it, so 7 periods are
            // added.
            from.add(timeUnit, newData.size() - visibleCount);
            from.set(Calendar.HOUR_OF_DAY, 0);
            from.set(Calendar.MINUTE, 0);
            from.set(Calendar.SECOND, 0);

            to.setTime(currentDate);
            to.add(timeUnit, -1);


            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String fromDate = simpleDateFormat.format(from.getTime());
            String toDate = simpleDateFormat.format(to.getTime());

            // Day and month periods come from date strings, week periods from the Calendar itself;
            // any timeUnit other than DAY_OF_MONTH or WEEK_OF_MONTH falls through to months.
            List<Date[]> periods = timeUnit == Calendar.DAY_OF_MONTH ? AppUtils.getDayPeriods(fromDate, toDate) : (timeUnit == Calendar.WEEK_OF_MONTH ? AppUtils.getWeekPeriods(getContext(), from) : AppUtils.getMonthPeriods(fromDate, toDate));

            items.clear();

            for (Date[] period : periods) {
                Calendar temp = AppUtils.getCalendar();
                temp.setTime(period[0]);

                // Calendar months are zero-based, hence the +1 for a readable month number.
                String printable = String.valueOf(timeUnit == Calendar.MONTH ? temp.get(Calendar.MONTH) + 1 : temp.get(timeUnit));

                items.add(new DataPoint(0, 0, period[0], printable));
            }
            items.addAll(newData);
        }
    }


    // An empty point next to another empty point.
    public final boolean isPlaceholder(int position) {
        boolean result = false;

        // A point with both values 0 is compared with its left neighbour, or with its right
        // neighbour only when it is the first item.
        if (items.get(position).barValue == 0 && items.get(position).lineValue == 0) {

            if ((position - 1) >= 0 && (position - 1) < items.size()) {
                result = items.get(position - 1).barValue == 0 && items.get(position - 1).lineValue == 0;
            } else {
                if ((position + 1) < items.size()) {
                    result = items.get(position + 1).barValue == 0 && items.get(position + 1).lineValue == 0;
                }
            }
        }
        return result;
    }

    public final int[] computeVisibleBounds(LinearLayoutManager layoutManager) {
        int[] result = new int[2];

        // With no window yet the window is the last visibleCount items, matching a graph that
        // opens at its end.
        result[0] = visibleRange[0] == 0 && visibleRange[1] == 0 ? items.size() - visibleCount : layoutManager.C2();
        result[0] = Math.max(result[0], 0);
        // A non-positive value falls back to start + visibleCount + 1.
        result[1] = layoutManager.F2() > 0 ? layoutManager.F2() : (result[0] + visibleCount + 1);
        result[1] = Math.min(items.size(), result[1]);

        if (result[0] > 0) {
            // Widens the window leftwards until it reaches index 0 or a placeholder, so maxima
            // cover a whole stretch between empty runs and do not jump while scrolling inside it.
            for (int i = result[0]; i > 0 && !isPlaceholder(i); i--) {
                result[0]--;
            }
        }

        if (result[1] < items.size()) {
            // Widens rightwards the same way; the following min keeps the end within items.size().
            for (int i = result[1]; i < items.size() && !isPlaceholder(i); i++) {
                result[1]++;
            }
        }

        result[1] = Math.min(items.size(), result[1]);

        return result;
    }

    public final float[] computeMaxValues(int from, int to) {
        // Starting at 0 means negative values never raise a maximum, and an empty range yields {0,
        // 0}.
        float[] result = new float[2];

        for (int i = from; i < to; i++) {
            DataPoint temp = items.get(i);
            result[0] = Math.max(temp.barValue, result[0]);
            result[1] = Math.max(temp.lineValue, result[1]);
        }

        return result;
    }


    public final void computePoints(float maxValues[], int from, int to) {
        int[] calculatedPoints;

        int x;
        float y;
        // Usable plot height between the top and bottom margins; e.g. 300 - 20 - 30 = 250 px, with
        // the bottom line at 270 px.
        int positiveHeight = contentHeight - getResources().getDimensionPixelSize(R.dimen.graph_height_top) - getResources().getDimensionPixelSize(R.dimen.graph_height_bottom);
        int bottomLine = contentHeight - getResources().getDimensionPixelSize(R.dimen.graph_height_bottom);

        DataPoint[] dataPoints;
        float[] ys;
        float maxValue;
        int[] prevPoints;


        for (int i = from; i < to; i++) {
            prevPoints = new int[3];

            // The first and last items use themselves as their missing neighbour.
            dataPoints = new DataPoint[]{(DataPoint) (i - 1 >= 0 ? items.get(i - 1) : items.get(i)), items.get(i), (DataPoint) (i + 1 < items.size() ? items.get(i + 1) : items.get(i))};

            ys = new float[dataPoints.length];

            for (int j = 0; j < ys.length; j++) {
                ys[j] = dataPoints[j].barValue;
            }

            // Bar height in pixels: barValue 5 of max 10 with 250 px usable gives 125 px.
            x = (int) ((ys[1] / maxValues[0]) * positiveHeight);

            maxValue = maxValues[1];
            boolean lastItem = i == items.size() - 1;
            boolean firstItem = i == 0;

            if ((dataPoints[0].label.contains("...")) || (dataPoints[2].label.contains("..."))) {
                y = 0;
            } else {
                // Line y grows downward from the top margin: lineValue 4 of max 8 gives 20 + 0.5 *
                // 250 = 145 px.
                y = getResources().getDimensionPixelSize(R.dimen.graph_height_top) + (1 - (maxValue > 0 ? dataPoints[1].lineValue / maxValue : 0)) * positiveHeight;
            }

            // Neighbour y values: -1 when there is no neighbour, contentHeight when the neighbour
            // is a "..." marker, otherwise the same formula as y.
            prevPoints[0] = firstItem ? -1 : (dataPoints[0].label.contains("...") ? contentHeight : (int) (getResources().getDimensionPixelSize(R.dimen.graph_height_top) + (1 - (maxValue > 0 ? dataPoints[0].lineValue / maxValue : 0)) * positiveHeight));
            // A marker point itself draws no line point (-1), and a point beside a marker sits on
            // the bottom line.
            prevPoints[1] = dataPoints[1].label.contains("...") ? -1 : ((dataPoints[0].label.contains("...") || dataPoints[2].label.contains("...")) ? bottomLine : (int) y);
            prevPoints[2] = lastItem ? -1 : (dataPoints[2].label.contains("...") ? contentHeight : (int) (getResources().getDimensionPixelSize(R.dimen.graph_height_top) + (1 - (maxValue > 0 ? dataPoints[2].lineValue / maxValue : 0)) * positiveHeight));


            // Past the end of pointLayouts a new layout is appended with the same array passed
            // twice; otherwise the replacement keeps the previous getHeight() and getPoints()
            // alongside the new values.
            if (i >= pointLayouts.size()) {
                calculatedPoints = prevPoints;
                pointLayouts.add(new PointLayout(i, x, calculatedPoints, dataPoints[1], x, prevPoints));
            } else {
                calculatedPoints = pointLayouts.get(i).getPoints();

                pointLayouts.set(i, new PointLayout(i, x, prevPoints, dataPoints[1], pointLayouts.get(i).getHeight(), calculatedPoints));
            }
        }
    }

    public final void updateVisibleRange() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        if (layoutManager == null || graphAdapter == null) return;

        int[] checkedPositions = computeVisibleBounds(layoutManager);

        // Points are recomputed and pushed to the adapter whenever the window moves, so newly
        // visible items are scaled to the current maxima.
        if (visibleRange[0] != checkedPositions[0] || visibleRange[1] != checkedPositions[1]) {
            visibleRange[0] = checkedPositions[0];
            visibleRange[1] = checkedPositions[1];

            float[] maxValues = computeMaxValues(checkedPositions[0], checkedPositions[1]);

            {
                computePoints(maxValues, checkedPositions[0], checkedPositions[1]);
                graphAdapter.setPoints(pointLayouts);

                lastMaxValues = maxValues;
            }
        }
    }

    /**
     * Expects parent to be the layout holding zoomInBtn and zoomOutBtn; missing buttons are simply
     * not wired.
     */
    public void setChartData(int viewMode, ArrayList<DataPoint> data, LinearLayout parent, int timeUnit) {
        this.viewMode = viewMode;
        this.items = data;
        this.timeUnit = timeUnit;
        // Compaction runs before setUpGraph because point geometry and adapter positions are built
        // from the compacted list.
        compactItems();
        setUpGraph(getContext());

        LinearLayout zoomIn = parent.findViewById(R.id.zoomInBtn);
        LinearLayout zoomOut = parent.findViewById(R.id.zoomOutBtn);

        if (zoomIn != null) {
            zoomIn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fewest points allowed, at maxScale; e.g. 1080 / (108 * 2) = 5.
                    int min = (int) (getContentWidth(GraphView.this) / ((float) getItemWidth(GraphView.this) * maxScale));

                    String data = "min:" + min + " " + getContentWidth(GraphView.this) + " " + getItemWidth(GraphView.this);

                    if (getGraphAdapter(GraphView.this) != null) {
                        if (getVisibleCount(GraphView.this) > min) {
                            decreaseVisibleCount(GraphView.this);

                            // Width is redistributed over the new count, e.g. 9 points give 120 px
                            // and zoomScale 120 / 108 ≈ 1.11, keeping pinch zoom in step with the
                            // buttons.
                            int itemWidth = (getContentWidth(GraphView.this) / getVisibleCount(GraphView.this));
                            getGraphAdapter(GraphView.this).setItemWidth(itemWidth);

                            refreshVisibleRange(GraphView.this);

                            zoomScale = ((float) itemWidth / (float) getItemWidth(GraphView.this));
                        }
                    }
                }
            });
        }

        if (zoomOut != null) {
            zoomOut.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Most points allowed, at minScale; e.g. 1080 / (108 * 0.7) = 14 after
                    // truncation.
                    int max = (int) (getContentWidth(GraphView.this) / ((float) getItemWidth(GraphView.this) * minScale));

                    String data = "max: " + max + " " + getContentWidth(GraphView.this) + " " + getItemWidth(GraphView.this);

                    if (getGraphAdapter(GraphView.this) != null) {
                        if (getVisibleCount(GraphView.this) < max) {
                            increaseVisibleCount(GraphView.this);

                            int itemWidth = (getContentWidth(GraphView.this) / getVisibleCount(GraphView.this));
                            getGraphAdapter(GraphView.this).setItemWidth(itemWidth);

                            refreshVisibleRange(GraphView.this);

                            zoomScale = ((float) itemWidth / (float) getItemWidth(GraphView.this));
                        }
                    }
                }
            });
        }

        scaleDetector = new ScaleGestureDetector(getContext(), new ZoomListener());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the RecyclerView still handle scrolling after the detector
                // sees the event.
                scaleDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    public static int getContentWidth(GraphView view) {
        return view.contentWidth;
    }

    public static int getItemWidth(GraphView view) {
        return view.itemWidth;
    }

    public static GraphAdapter getGraphAdapter(GraphView view) {
        return view.graphAdapter;
    }

    public static int getVisibleCount(GraphView view) {
        return view.visibleCount;
    }

    public static int setVisibleCount(GraphView view, int count) {
        view.visibleCount = count;
        return view.visibleCount;
    }

    public static int increaseVisibleCount(GraphView view) {
        // Post-increment: returns the count before the change; the click handlers ignore it.
        return view.visibleCount++;
    }

    public static int decreaseVisibleCount(GraphView view) {
        // Post-decrement: returns the count before the change.
        return view.visibleCount--;
    }

    public static void refreshVisibleRange(GraphView view) {
        view.updateVisibleRange();
    }

    public class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale accumulates across gestures and is clamped to [minScale, maxScale].
            zoomScale *= detector.getScaleFactor();

            if(zoomScale > maxScale) {
                zoomScale = maxScale;
            } else if(zoomScale < minScale) {
                zoomScale = minScale;
            }

            // e.g. scale 1.5 on a 108 px base gives 162 px and 1080 / 162 = 6 visible points.
            int result = (int)((float)getItemWidth(GraphView.this) * zoomScale);

            int newVisibleCount = getContentWidth(GraphView.this) / result;

            // The adapter is updated only when the whole-number count changes, so small finger
            // movements do not trigger a relayout.
            if(newVisibleCount != getVisibleCount(GraphView.this)) {
                setVisibleCount(GraphView.this, newVisibleCount);

                getGraphAdapter(GraphView.this).setItemWidth(result);

                refreshVisibleRange(GraphView.this);
            }


            return true;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, contentHeight, oldw, oldh);

        // A zero width, or the same width again, leaves the count and setup untouched.
        if (w != 0 && contentWidth != w) {
            contentWidth = w;
            visibleCount = contentWidth / itemWidth;

            // Covers data set before layout: setChartData could not build the graph then, so it is
            // built here once.
            if (!items.isEmpty() && !initialized) {
                setUpGraph(getContext());
            }
        }
    }
}
