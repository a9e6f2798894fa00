/*
 * A circular multi-ring progress widget: a RelativeLayout holds a square ArcView that draws one
 * ring per ProgressItem, and a centred LinearLayout whose text views show the selected item's
 * numbers. setItems reverses the list and builds the child views. setCurrentSelected maps a caller
 * index into that reversed order and schedules a redraw. ArcView.onDraw draws the rings, then
 * pushes the selected item's value, label or percent into the text views through animateText.
 * viewSize is set in onSizeChanged and nothing is drawn until it is positive; arcBounds and
 * arcPaint are shared by every arc drawn.
 */
package com.norvotix.widgets.circleProgress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.norvotix.italian.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import styleable.CircleProgressStyleable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import interpolator.BounceInterpolator;

/**
 * Circular progress view that draws one concentric arc per item and shows the selected item's value in the centre.
 */
public class CircleProgressView extends RelativeLayout {

    /**
     * Reused for every arc in every draw, so drawItemArc sets the style, width, colour and shadow
     * again before each drawArc.
     */
    public final RectF arcBounds = new RectF();
    public final Paint arcPaint = new Paint();
    public ArcView arcView;
    public TextViewCustom valueText;
    public TextViewCustom labelText;
    public TextViewCustom percentText;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public Context context;
    /**
     * Side of the square arc view in pixels, copied from its measured width in onSizeChanged;
     * while it is 0, onDraw draws nothing.
     */
    public float viewSize = 0f;
    /**
     * 1 builds value and label texts, 2 builds a percent text, and 0 or any other value builds no
     * centre text.
     */
    public int displayMode = 1;
    /**
     * Start point of the next count animation; onDraw replaces it with the value it just animated
     * to.
     */
    public int previousValue = 0;
    public ArrayList<ProgressItem> items = new ArrayList<>();
    public int selectedColor;
    public int unselectedColor;
    public int shadowColor;
    /**
     * Index into the reversed items list, so ring 0 is the last item the caller passed.
     */
    public int selectedIndex = 1;
    public int previousPercent = 0;
    public float shadowRadius = 10;
    /**
     * Only an initial value; buildViews replaces it with dpToPx(14) before any drawing uses it.
     */
    public float textSize = getResources().getInteger(R.integer.tablete) == 1 ? 38 : 28;
    /**
     * Multiplies both sweep angles in drawItemArc.
     */
    public int arcScale = 1;

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;

        loadColors();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // context must be assigned before loadColors, which resolves colours through it.
        this.context = context;
        loadColors();

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, CircleProgressStyleable.CircleProgressView, defStyleAttr, 0);
        readAttributes(a);
        a.recycle();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // For a Bundle produced by onSaveInstanceState, the parent state stored under
        // "saved_instance" is passed on to super.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Only the parent state is stored, under the key that onRestoreInstanceState unwraps; items
     * and selection are not saved and must be set again after a restore.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable("saved_instance", super.onSaveInstanceState());

        return bundle;
    }

    /**
     * Called from setItems and from every size change, so each child view is created only when a
     * tag lookup fails.
     */
    public final void buildViews() {

        textSize = AppUtils.dpToPx(14f);
        shadowRadius = AppUtils.dpToPx(1f);
        float sizeOfNumbers = textSize * items.size();
        int margins;

        // The tag lookup lets repeated calls reuse the existing arc view and only invalidate it,
        // instead of stacking new ones.
        arcView = findViewWithTag("progressView");
        if (arcView == null) {
            arcView = new ArcView(context);

            arcView.setTag("progressView");
            // The info layout's ALIGN rules point at this id, so it must be set before the info
            // layout is added.
            arcView.setId(R.id.circleView);
            addView(arcView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            arcView.invalidate();
        }

        LinearLayout infoLayout = findViewWithTag("infoLayout");
        if (infoLayout == null) {
            infoLayout = new LinearLayout(context);
            infoLayout.setTag("infoLayout");
            LayoutParams llLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            llLp.addRule(RelativeLayout.ALIGN_START, R.id.circleView);
            llLp.addRule(RelativeLayout.ALIGN_TOP, R.id.circleView);
            llLp.addRule(RelativeLayout.ALIGN_END, R.id.circleView);
            llLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.circleView);

            // Example: a textSize of 28 and 3 items give sizeOfNumbers 84 and a margin of 126 on
            // every side, which keeps the text inside the inner rings.
            margins = (int) (1.5f * sizeOfNumbers);

            llLp.setMargins(margins, margins, margins, margins);
            infoLayout.setGravity(Gravity.CENTER);
            infoLayout.setWeightSum(items.size());
            infoLayout.setOrientation(LinearLayout.VERTICAL);

            addView(infoLayout, llLp);

            switch (displayMode) {

                case 1:
                    valueText = new TextViewCustom(context);
                    valueText.setNewTextSize(3);
                    valueText.setLines(1);
                    valueText.setTextColor(ContextCompat.getColor(context, R.color.text_color_1));
                    valueText.setTypeface(Typeface.DEFAULT_BOLD);
                    valueText.setGravity(Gravity.CENTER);
                    valueText.setText("0");
                    // Forced to LTR so that the space-grouped digits keep their order in
                    // right-to-left locales.
                    valueText.setLayoutDirection(LAYOUT_DIRECTION_LTR);
                    valueText.setTextDirection(TEXT_DIRECTION_LTR);
                    infoLayout.addView(valueText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    labelText = new TextViewCustom(context);
                    labelText.setNewTextSize(10);
                    labelText.setLines(1);
                    labelText.setTextColor(ContextCompat.getColor(context, R.color.text_color_3));
                    labelText.setGravity(Gravity.CENTER);
                    labelText.setText("0");
                    infoLayout.addView(labelText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case 2:
                    percentText = new TextViewCustom(context);
                    percentText.setNewTextSize(2);
                    percentText.setTextColor(ContextCompat.getColor(context, R.color.progress_words_sel));
                    percentText.setTypeface(Typeface.DEFAULT_BOLD);
                    percentText.setGravity(Gravity.CENTER);
                    infoLayout.addView(percentText, new LinearLayout.LayoutParams(-1, -2));
                    break;
                case 0:
                default:
                    break;

            }
        }

    }

    /**
     * The caller counts in its original order, but items is reversed. Example: 3 items and
     * currentSelected 0 give selectedIndex 2.
     */
    public void setCurrentSelected(int currentSelected) {
        selectedIndex = (items.size() - currentSelected - 1);

        if (arcView != null) {
            if (arcView.getAnimation() != null) {
                arcView.clearAnimation();
            }

            // The redraw comes 250 ms later, and onDraw starts the new count animation then. The
            // null check is repeated because the runnable runs after this method returns.
            arcView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (arcView != null) {
                        arcView.invalidate();
                    }
                }
            }, 250);
        }
    }

    public final void readAttributes(TypedArray attributes) {
        // Reads the first styleable attribute as an int, falling back to 1 (value and label) when
        // it is absent.
        displayMode = attributes.getColor(0, 1);
    }

    /**
     * A null list leaves the old items in place, but the child views are still removed.
     */
    public void setItems(ArrayList<ProgressItem> currentItems) {
        // Dropping every child, the arc view included, makes buildViews create the info layout
        // again, so its margins and weight sum follow the new item count.
        removeAllViewsInLayout();
        if (currentItems != null) {
            items = currentItems;
            // Reverses the caller's own list, since items refers to it; passing the same list
            // again flips it back.
            Collections.reverse(items);

            buildViews();
        }
    }

    public final void loadColors() {
        shadowColor = ContextCompat.getColor(context, R.color.progress_shadow);
        selectedColor = ContextCompat.getColor(context, R.color.progress_selected);
        unselectedColor = ContextCompat.getColor(context, R.color.progress_unselected);
    }

    /**
     * Counts the text from startVale to endValue over 400 ms. In mode 2 the text gets a percent
     * sign; any other mode leaves it unchanged.
     */
    public final void animateText(final TextViewCustom currentTextView,int startVale,int endValue) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce);
        double amplitude = 0.1;
        double frequency = 15;
        animation.setInterpolator(new BounceInterpolator(amplitude, frequency));

        ValueAnimator va = new ValueAnimator();
        va.setInterpolator(new k2.c_2());
        // The values are Integers, so getAnimatedValue returns an Integer that is cast to int on
        // each frame.
        va.setObjectValues(startVale,endValue);
        va.setDuration(400);

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation) {
                int  newValue = (int)animation.getAnimatedValue();
                // Groups digits in threes with a space. Example: 1234567 becomes "1 234 567", or
                // "1 234 567%" in mode 2.
                DecimalFormat decimalFormat = new DecimalFormat("#,###,###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
                symbols.setGroupingSeparator(' ');
                decimalFormat.setDecimalFormatSymbols(symbols);
                String test = decimalFormat.format(newValue);
                switch (displayMode) {
                    case 1:
                        currentTextView.setText(test);
                        break;
                    case 2:
                        currentTextView.setText(test + "%");
                        break;
                }
            }
        });
        va.start();

    }

    /**
     * Square child view that draws the background disc and every ring; it reads the outer view's
     * items, selectedIndex and viewSize.
     */
    public class ArcView extends View {

        public ArcView(Context context) {
            this(context, null);
        }

        public ArcView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * For each ring, draws a full track in the view-wide colour, then the progress arc in the
         * item's colour on top. Ring no moves inward as no grows.
         */
        public final void drawItemArc(Canvas canvas, ProgressItem item, int no) {

            int width = no == selectedIndex ? 60 : 30;

            // Inset from the outer edge. Example with selectedIndex 1: ring 0 gets 0+20+0=20, ring
            // 1 gets 30+20+20=70, and ring 2 gets 110+20+20=150. Rings past the selected one move
            // a further 50 inward to make room for its thicker stroke.
            float safe = (selectedIndex < no ? ((no - 1) * 30 + 80) : no * 30) + 20 + (selectedIndex <= no ? 20 : 0);

            int originalOverColor = item.getSelectedColor();
            int originalColor = item.getUnselectedColor();
            float angle = item.getAngle();

            // Example: viewSize 600 and width 30 give indent 285 and dx 15, so the oval spans
            // 15+safe to 585-safe.
            float indent = viewSize / 2 - width / 2;
            float someOther = viewSize;

            float dx = (someOther - indent * 2) / 2;
            float dy = (viewSize - indent * 2) / 2;

            arcBounds.set(dx + safe, dy + safe, dx + indent * 2 - safe, dy + indent * 2 - safe);

            arcPaint.setAntiAlias(true);
            arcPaint.setStyle(Paint.Style.STROKE);
            // The selected ring is stroked at 60 and the others at 15.
            arcPaint.setStrokeWidth(width == 60 ? width : width * 0.5f);
            arcPaint.setStrokeCap(Paint.Cap.ROUND);

            if (no == selectedIndex) {
                arcPaint.setColor(selectedColor);
                arcPaint.setShadowLayer(shadowRadius, 0, shadowRadius, shadowColor);
            } else {
                arcPaint.setColor(unselectedColor);
                arcPaint.clearShadowLayer();
            }


            // angle is at most 0, so this sweep is at least 361, and drawArc draws the whole oval
            // as the track.
            canvas.drawArc(arcBounds, 270, arcScale * (360 + (1 - angle)), false, arcPaint);

            if (no == selectedIndex) {
                arcPaint.setColor(originalOverColor);
            } else {
                arcPaint.setColor(originalColor);
            }

            arcPaint.clearShadowLayer();
            // Example: percent 0.25 gives angle -270 and a sweep of 90, so the arc runs clockwise
            // from 12 o'clock through a quarter of the circle.
            canvas.drawArc(arcBounds, 270, arcScale * (360 + angle), false, arcPaint);
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (viewSize > 0) {

                // arcPaint still holds the previous draw's style and stroke, so this circle is
                // painted with whatever style that is.
                arcPaint.setColor(ContextCompat.getColor(context, R.color.app_cards_color));
                canvas.drawCircle(viewSize / 2, viewSize / 2, viewSize / 2, arcPaint);

                ProgressItem currentProgressItem = null;
                int currentSelectedIndex = 0;

                // The selected arc is drawn last so it sits on top of the others
                for (int i = 0; i < items.size(); i++) {
                    if (i != selectedIndex) {
                        drawItemArc(canvas, items.get(i), i);
                    } else {
                        currentProgressItem = items.get(i);
                        currentSelectedIndex = i;

                    }
                }

                if (currentProgressItem != null) {
                    // The last index is the innermost ring.
                    if (selectedIndex == items.size() - 1) {
                        // Example: a textSize of 28 and 3 items give w2 = 14+84 = 98, so the
                        // circle's radius is viewSize/2 - 98.
                        float w2 = textSize / 2 + textSize * items.size();
                        arcPaint.setColor(ContextCompat.getColor(context, R.color.app_cards_color));
                        canvas.drawCircle(viewSize / 2, viewSize / 2, viewSize / 2 - w2, arcPaint);
                    }

                    drawItemArc(canvas, currentProgressItem, currentSelectedIndex);

                    if (valueText != null) {
                        // onDraw starts an animation on every redraw; because previousValue is
                        // updated at once, later redraws animate from the target to itself and the
                        // text does not change.
                        animateText(valueText,previousValue,currentProgressItem.getTargetValue());
                        previousValue = currentProgressItem.getTargetValue();
                    }
                    if (labelText != null) {
                        labelText.setText(currentProgressItem.getLabel());
                    }

                    if (percentText != null) {
                        // Example: a percent of 0.256 shows as 26%.
                        animateText(percentText,previousPercent,Math.round(currentProgressItem.getPercent() * 100));
                        previousPercent = Math.round(currentProgressItem.getPercent() * 100);
                    }

                    if (leftIcon != null) {
                        // -1 means no icon. INVISIBLE keeps the icon's space, so the layout does
                        // not shift.
                        if (currentProgressItem.getLeftIconRes() != -1) {
                            leftIcon.setVisibility(VISIBLE);
                            leftIcon.setBackground(ContextCompat.getDrawable(context, currentProgressItem.getLeftIconRes()));
                        } else {
                            leftIcon.setVisibility(INVISIBLE);
                        }
                    }
                    if (rightIcon != null) {
                        if (currentProgressItem.getRightIconRes() != -1) {
                            rightIcon.setVisibility(VISIBLE);
                            rightIcon.setBackground(ContextCompat.getDrawable(context, currentProgressItem.getRightIconRes()));
                        } else {
                            rightIcon.setVisibility(INVISIBLE);
                        }
                    }


                }
            }
        }


        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (getMeasuredHeight() > getMeasuredWidth() && getMeasuredWidth() > 0) {
                setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
            } else {
                setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
            }

        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            viewSize = getMeasuredWidth();

            if (viewSize > 0) {
                // Runs after the size is known, so the first buildViews call at a usable size can
                // lay out the centre text against real bounds.
                buildViews();
            }
        }
    }

    /**
     * Serializable data for one ring. Progress is stored only as a negative sweep angle, and
     * getPercent derives the percent from it.
     */
    public static class ProgressItem implements Serializable {
        public final int fullCircle = -360;
        public int targetValue = 0;
        public int selectedColor = 0;
        public int unselectedColor = 0;
        public float angle = 0;
        public int shadowColor = 0;
        public String label = "";

        public int leftIconRes = -1;
        public int rightIconRes = -1;

        public ProgressItem(int selectedColor, int unselectedColor, float percent, int shadowColor, int targetValue, String label, int leftIconRes, int rightIconRes) {
            this.selectedColor = selectedColor;
            this.unselectedColor = unselectedColor;
            // Example: percent 0.25 gives angle -360 × 0.75 = -270; percent 1 gives 0 and percent
            // 0 gives -360.
            this.angle = fullCircle * (1 - percent);
            this.shadowColor = shadowColor;
            this.targetValue = targetValue;
            this.label = label;
            this.leftIconRes = leftIconRes;
            this.rightIconRes = rightIconRes;
        }

        public int getTargetValue() {
            return targetValue;
        }

        public int getRightIconRes() {
            return rightIconRes;
        }

        public float getPercent() {
            // Undoes the constructor's mapping. Example: angle -270 gives 1 - 0.75 = 0.25.
            return 1 - (angle / fullCircle);
        }

        public int getLeftIconRes() {
            return leftIconRes;
        }

        public float getAngle() {
            return angle;
        }

        public int getSelectedColor() {
            return selectedColor;
        }

        public String getLabel() {
            return label;
        }

        public int getUnselectedColor() {
            return unselectedColor;
        }

        public void setTargetValue(int targetValue) {
            this.targetValue = targetValue;

        }

        public void setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
        }

        /**
         * Despite its name, this method takes a percent and converts it to an angle, in the same
         * way as the constructor.
         */
        public void setAngle(float percent) {
            angle = fullCircle * (1 - percent);
        }
    }
}
