/*
 * Draws a circular menu wheel divided into sectors and turns touches on it into selection
 * callbacks. initView builds the view tree: a container holding the drawn InnerCircleView and a
 * layout of section icons. InnerCircleView measures itself square and splits 360 degrees into one
 * sector per CircleMenuItem, or 12 without items. It paints the rings, progress arcs, dividers and
 * center disc, and places one icon per sector. Touches become an angle clockwise from the top,
 * offset by the wheel's rotation, and the listener receives an item id or -1 (none), -2 (center)
 * or -3 (beyond the ring). Both classes share geometry, rotation and selection through the outer
 * class's fields; on circleType 3 the wheel can be dragged and flung, and state round-trips
 * through a Bundle.
 */
package com.norvotix.widgets.circleMenu;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvotix.italian.R;
import com.norvotix.widgets.circleProgressDownloader.CircleProgressBar;

import app.core.Styleables;
import app.core.data.model.CircleMenuItem;
import app.core.util.AppUtils;
import app.core.util.ImageHelper;
import app.core.util.SpringInterpolator;
import app.core.view.effect.DefaultEffectAnimator;
import app.core.view.effect.EffectAnimator;
import app.core.view.effect.ViewEffect;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Configure the view before initView and before the first measure. initView reads animateIn and
 * sections, and initSections reads listItems, animateIn, autoSelection and hintDuration.
 * initSections copies the item list into sections and icons only on its first pass that finds
 * items.
 */
@SuppressWarnings("deprecation")
public class CircleMenuView extends RelativeLayout {
    /**
     * Set by InnerCircleView to 100 dp in pixels and returned as both its suggested minimum width
     * and height.
     */
    public int minSize;
    /**
     * Progress values handed to the CircleProgressBar by addProgressRing. The ring is built only
     * when inactiveProgress or activeProgress is above 0.
     */
    public float inactiveProgress;
    public float activeProgress;
    public float knowProgress;
    /**
     * Chooses behavior. 3 enables dragging and flinging the wheel and skips the progress ring. On
     * 2 and 3 a tap on a sector is reported through onSectionDeselected. On 1 the center is
     * painted with waveCenterColor and never gets the press overlay.
     */
    public int circleType;
    public int backgroundColor;
    public int unfinishedColor;
    public int finishedColor;
    public int clickedColor;
    public int linesColor;
    public int marginColor;
    public int progressBackgroundColor;
    public int progressColor;
    public int waveCenterColor;
    public int inactiveColor;
    public int activeColor;
    public int knowColor;
    /**
     * The InnerCircleView that draws the wheel and handles every touch; it stays invisible until
     * shown directly or by the intro animation.
     */
    public InnerCircleView circleView;
    /**
     * RelativeLayout holding circleView and innerContainer. rotateContainer animates it, so the
     * drawing and the icons turn together.
     */
    public RelativeLayout container;
    /**
     * Holds the section icons; each is tagged with its index plus 500 so it can be found with
     * findViewWithTag.
     */
    public RelativeLayout innerContainer;
    public CircleProgressBar progressBar;
    public ImageView centerImageView;
    /**
     * Smaller side measured by InnerCircleView.onMeasure; the global layout listener in initView
     * then sizes this view to that square.
     */
    public int circleSize;
    /**
     * Created by getListenerCircleInfo. Touch handling and the hint cycle call
     * listenerInfo.listener without null checks, so setOnSelectedListener must run before the
     * first touch or hint step.
     */
    public ListenerHolder listenerInfo;
    /**
     * Reused by onMeasure and by every drawing layer in onDraw; each layer sets its own bounds
     * before drawing.
     */
    public RectF arcRect = new RectF();
    public RectF innerRect = new RectF();
    public Paint arcPaint = new Paint();
    public Paint linePaint = new Paint();
    /**
     * Set by onRestoreInstanceState so that the next onDraw reapplies the container rotation once.
     */
    public boolean redrawPending = false;
    public int centerImageRes;
    /**
     * halfSize through outerRadius are derived together on the first onDraw, while diameter is
     * still 0, and are kept afterwards. center is both the x and the y of the wheel's middle in
     * circleView coordinates.
     */
    public float halfSize = 0;
    public float diameter = 0;
    public float center = 0;
    /**
     * Replaced on the first draw by ringPercent percent of the smaller side.
     */
    public float strokeWidth = 15;
    public float innerRadius = 0;
    public float outerRadius = 0;
    /**
     * Degrees per sector, 360 divided by sections, e.g. 45 for 8 sections.
     */
    public float sectorAngle = 0f;
    /**
     * Wheel rotation in degrees, kept within 0..360 by normalizeAngle. Touch angles are measured
     * against it to find the sector under the finger.
     */
    public float currentAngle = 0;
    /**
     * Start angle for the next rotateContainer call. It is set to currentAngle after each rotation
     * step, so consecutive animations chain without a jump.
     */
    public float prevAngle = 0;
    /**
     * Offset between the finger's angle at ACTION_DOWN and the wheel's angle. It is kept during a
     * drag so the wheel does not snap to the finger.
     */
    public float angleDifference = 0;
    /**
     * Highlighted sector index, or -1 (none), -2 (center) or -3 (beyond the ring). lastSelectedPos
     * and lastSection normally hold the same code, since setSelectedSection writes all three.
     */
    public int drawSection = -1;
    public int lastSection = -1;
    public int lastSelectedPos;
    /**
     * Drive the hint cycle. startHintAnimation creates them and setSelectedSection cancels and
     * nulls them, so a non-null handler means a cycle was started and not cancelled.
     */
    public Handler handler;
    public Runnable runnable;
    /**
     * Delay in ms before the hint cycle starts when animateIn is set; without the intro it starts
     * at once.
     */
    public long hintDuration = 7000;
    /**
     * When true the wheel steps through sections by itself. Any call to setSelectedSection turns
     * it off.
     */
    public boolean autoSelection = false;
    /**
     * Section whose icon was last scaled up, so onDraw can scale it back down when the highlight
     * moves.
     */
    public int lastDrawPos = -1;
    /**
     * True while the center disc is pressed. For circleTypes other than 1, onDraw then paints the
     * center with clickedColor.
     */
    public boolean centerClick = false;
    public boolean lastCenterClick = false;
    /**
     * Set on ACTION_DOWN. ACTION_MOVE is ignored while it is false, which a release, the synthetic
     * release and leaving the ring with a selection all cause.
     */
    public boolean isPressed = false;
    /**
     * Cleared when a release starts a fling, so that release does not also select a sector.
     */
    public boolean canSelect = true;
    /**
     * Set when a drag on a circleType 3 wheel enters the center disc. It stops the wheel following
     * the finger until the next ACTION_DOWN resets it.
     */
    public boolean reversed = false;
    public ArrayList<Drawable> drawables = new ArrayList<>();
    /**
     * Number of sectors. initSections replaces it by the item count, or by 12 without items.
     */
    public int sections = 9;
    public float marginCircle = 0;
    /**
     * Center disc radius as a percent of the wheel radius; 50 gives a disc half as wide as the
     * wheel.
     */
    public float centerSize = 50;
    /**
     * Ring stroke width as a percent of the smaller side; 1.2 of 500 px gives 6 px.
     */
    public float ringPercent = 1.2f;
    /**
     * Enables the intro. Sectors grow in and icons scale up, the wheel turns once, and the ring
     * and center image appear after a delay.
     */
    public boolean animateIn = false;
    public ArrayList<CircleMenuItem> listItems = new ArrayList<>();
    /**
     * Fallback colors used by readAttributes when the style leaves an attribute unset;
     * defaultTransparent is also the paint for unhighlighted overlays in onDraw.
     */
    public final int defaultBackground = Color.parseColor("#FF9800");
    public final int defaultUnfinished = Color.parseColor("#FFCA7D");
    public final int defaultFinished = Color.parseColor("#FF7F00");
    public final int defaultClicked = Color.parseColor("#8CFFFFFF");
    public final int defaultLines = Color.parseColor("#F1F1F1");
    public final int defaultTransparent = Color.parseColor("#00FFFFFF");
    public final int defaultWaveCenter = Color.parseColor("#FDC459");
    public final int defaultInactive = Color.parseColor("#50ff7e00");
    public final int defaultActive = Color.parseColor("#ff7f00");
    public final int defaultKnow = Color.parseColor("#ff7f00");
    /**
     * True while a fling runs; SectorRotateAnimation clears it on its last frame, which reopens
     * drag handling.
     */
    public boolean rotating = false;
    /**
     * The last fling's length in ms, its angle in degrees and its sense (1 or -1). They are
     * computed on release and saved with the instance state.
     */
    public float duration = 700;
    public float distance = 120;
    public int direction = 1;
    /**
     * The touch gate: true when the wheel accepts touches. It is false while the intro animation
     * runs, and becomes true when that animation ends, when circleView is shown directly, or when
     * the first complete draw finishes.
     */
    public boolean animatingIn = true;
    /**
     * Set once every sector has its icon. From then on onDraw stops adding icons, and the center
     * image may be shown.
     */
    public boolean centerImageReady = false;
    /**
     * Guards the one-time startSetup call in onDraw.
     */
    public boolean drawFinished = false;
    /**
     * Sector count for which icons were last added. During the intro it lets onDraw skip the icon
     * scan until another sector appears.
     */
    public int lastIconCount = -2;
    /**
     * Interpolated time at which InnerViewAnimation last requested a layout.
     */
    public float lastAnimTime = 0;

    /**
     * Delegates with defStyleAttr 0, so only the theme and the XML attributes feed readAttributes.
     */
    public CircleMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Color.parseColor("#87FF8E00");
        Color.parseColor("#A0FF7300");
        // The array is recycled right after reading, so readAttributes must copy values out and
        // keep no reference to it.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, Styleables.CIRCLE_MENU_VIEW, defStyleAttr, 0);
        readAttributes(typedArray);
        typedArray.recycle();
    }

    /**
     * Reads colors and the animateIn flag by index from Styleables.CIRCLE_MENU_VIEW, falling back
     * to the default constants. The indices must match that array's order.
     */
    public void readAttributes(TypedArray typedArray) {
        backgroundColor = typedArray.getColor(2, defaultBackground);
        unfinishedColor = typedArray.getColor(8, defaultUnfinished);
        finishedColor = typedArray.getColor(4, defaultFinished);
        clickedColor = typedArray.getColor(3, defaultClicked);
        linesColor = typedArray.getColor(7, defaultLines);
        waveCenterColor = typedArray.getColor(10, defaultWaveCenter);
        animateIn = typedArray.getBoolean(1, false);
        inactiveColor = typedArray.getColor(5, defaultInactive);
        activeColor = typedArray.getColor(0, defaultActive);
        knowColor = typedArray.getColor(6, defaultKnow);
    }

    /**
     * Receives an item id from CircleMenuItem.getId, or -1 when nothing is selected, -2 for the
     * center disc and -3 when the finger is beyond the ring.
     */
    public interface OnSelectedListener {
        boolean onSectionSelected(int sectionNr);

        boolean onSectionDeselected(int sectionNr);
    }


    /**
     * Builds the view tree once. container gets circleView first and innerContainer after it, so
     * the icons draw above the wheel and both turn with container. animateIn must be set
     * beforehand, because it chooses between the grow-in animation and showing circleView at once.
     */
    public void initView() {
        // Touches stay blocked until the intro ends or circleView is shown directly below.
        animatingIn = false;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(params);
        addView(layout);

        circleView = new InnerCircleView(getContext());
        layout.addView(circleView);
        circleView.setVisibility(INVISIBLE);

        container = layout;
        layout.setLayoutParams(circleView.getLayoutParams());


        if (animateIn) {
            InnerViewAnimation anim = new InnerViewAnimation(circleView);
            // Duration uses sections as it is now, 9 unless set before, because initSections
            // updates it only later while measuring; 9 sections give 900 ms.
            anim.setDuration(100L * sections);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            this.setAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // animatingIn is the touch gate: closed while the grow-in runs and opened when
                    // it ends.
                    animatingIn = false;

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animatingIn = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } else {
            circleView.setVisibility(VISIBLE);
            animatingIn = true;
        }


        innerContainer = new RelativeLayout(getContext());
        innerContainer.setLayoutParams(circleView.getLayoutParams());

        container.addView(innerContainer);
        container.invalidate();

        // Runs once after the first layout, because the listener removes itself. By then
        // InnerCircleView.onMeasure has set circleSize, and this view is resized to that square.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(circleSize, circleSize);

                setLayoutParams(params);
            }
        });
    }

    /**
     * One sector's span in wheel degrees. handleTouchSection matches a touch only when it lies
     * strictly between startAngle and endAngle, and reads the end through getFirstAngle.
     * sectorCount and canvas are not stored.
     */
    public class SectorInfo implements Serializable {
        public float startAngle;
        public float endAngle;

        public SectorInfo(float start, float end, int sectorCount, Canvas canvas) {
            startAngle = start;
            endAngle = end;
        }

        public float getFirstAngle() {
            return endAngle;
        }

        public float getStartAngle() {
            return startAngle;
        }

    }

    /**
     * Grows the wheel in. Each frame sets sectionsScale to the interpolated time, so onDraw shows
     * that share of the sectors; 0.5 of 8 sections shows 4.
     */
    public class InnerViewAnimation extends Animation {

        public InnerCircleView view;

        public InnerViewAnimation(InnerCircleView v) {
            view = v;
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            view.setSectionsScale(interpolatedTime);

            if (interpolatedTime > 0) {
                // circleView stays invisible until the first frame past 0. If the wheel is already
                // rotating, it fades in over 500 ms.
                if (circleView.getVisibility() == View.INVISIBLE) {
                    circleView.setVisibility(View.VISIBLE);
                    if (rotating)
                        circleView.animate().alpha(1).setDuration(500).start();
                }
                // A layout is requested only after time has moved at least 0.001 since the last
                // request, or on the final frame, so the end state is always laid out.
                if ((interpolatedTime - lastAnimTime >= 0.001f) || interpolatedTime == 1) {
                    view.requestLayout();
                    lastAnimTime = interpolatedTime;
                }
            }
        }
    }

    /**
     * Draws the wheel and handles every touch. It keeps the sectors, the grow-in scale and the
     * velocity tracker itself, and reads and writes the shared geometry and selection fields of
     * CircleMenuView.
     */
    public class InnerCircleView extends View {
        /**
         * Share of sectors drawn, from 0 to 1. It stays 1 unless the intro animation sets it.
         */
        public float sectionsScale = 1f;
        /**
         * x + y of the ACTION_DOWN point. isNearTouch compares it with the release point's sum to
         * tell a tap from a drag.
         */
        public float downSum = 0;
        public ArrayList<SectorInfo> sectors = new ArrayList<>();
        public VelocityTracker velocityTracker = null;
        /**
         * Last two touch coordinates above 0 seen during moves. getTouchRegion uses the latest
         * point to find the grid cell and the difference for the direction of the last step.
         */
        public float prevTouchX;
        public float prevTouchY;
        public float touchX;
        public float touchY;
        /**
         * Velocity in pixels per second, computed at the last ACTION_MOVE.
         */
        public float velocityX;
        public float velocityY;

        /**
         * Rotation last applied to the icons; rotateIcons skips changes of 0.8 degrees or less.
         */
        public float lastIconRotation = 0f;

        public InnerCircleView(Context context) {
            this(context, null);
        }

        public InnerCircleView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public InnerCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            ViewEffect.Builder builder = new ViewEffect.Builder(this.getRootView());
            EffectAnimator animator = new DefaultEffectAnimator();
            animator.setDuration(600L);
            builder.setAnimator(animator);
            builder.build().start();


            // System UI visibility 0 means no visibility flags are set; the selection is then
            // cleared.
            this.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    String codeText = visibility + " ";
                    if (visibility == 0)
                        setSelectedSection(-1);
                }
            });
            // Every event returns true, so circleView consumes the whole gesture.
            // handleTouchSection gets 0 for a press, 2 for a move and 1 for a release.
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, final MotionEvent e) {
                    // Until the intro ends or the first full draw completes, touches are consumed
                    // and ignored.
                    if (!animatingIn)
                        return true;

                    // The finger's distance from the wheel's middle sets the zone: below
                    // innerRadius is the center disc, between innerRadius and outerRadius is the
                    // ring, and beyond that is outside.
                    float touchDistance = distance(e.getX(), e.getY(), center, center);
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A tracker left from the last gesture is cleared and reused; only
                            // ACTION_CANCEL releases it.
                            if (velocityTracker == null) {
                                velocityTracker = VelocityTracker.obtain();
                            } else {
                                velocityTracker.clear();
                            }

                            velocityTracker.addMovement(e);
                            downSum = e.getX() + e.getY();

                            isPressed = true;
                            reversed = false;
                            double angle = Math.atan2(e.getY() - center, e.getX() - center);
                            // A started hint cycle (handler non-null) stops on the first touch,
                            // because setSelectedSection cancels it and turns autoSelection off.
                            if (handler != null) {
                                setSelectedSection(-1);
                            }

                            // On a spinning circleType 3 wheel, a touch outside the ring does not
                            // stop the spin. Any other touch stops it and anchors a drag.
                            if (circleType == 3 && rotating && !(touchDistance > innerRadius && touchDistance < outerRadius)) {
                                handleTouchSection(e, 0);

                            } else {
                                rotating = false;
                                clearAnimations();
                                handleTouchSection(e, 0);

                                // Finger angle in degrees clockwise from the top. atan2 gives
                                // -180..180 with 0 to the right, adding 90 moves 0 to the top, and
                                // the negative results of the top-left quarter get 360 added. A
                                // touch straight above the middle gives 0, one to the right gives
                                // 90, and one to the left gives 270.
                                currentAngle = (float) (angle * 180 / Math.PI % 360) + 90f;


                                if (currentAngle < 0)
                                    currentAngle = 180 - (-currentAngle) + 180;

                                // currentAngle ends equal to prevAngle, so the wheel does not move
                                // on touch, while the difference keeps the grab offset. A wheel at
                                // 30 with the finger at 100 gives a difference of 70.
                                angleDifference = currentAngle - prevAngle;
                                currentAngle = currentAngle - angleDifference;
                                currentAngle = normalizeAngle(currentAngle);
                                // A zero-duration rotation pins container at currentAngle.
                                // clearAnimations above dropped the previous rotation, and
                                // fillAfter keeps this one.
                                rotateContainer(new b.n.a.a.c_2(), prevAngle, currentAngle, 0);
                                prevAngle = currentAngle;
                            }

                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (isPressed) {

                                if (velocityTracker != null) {
                                    velocityTracker.addMovement(e);
                                    velocityTracker.computeCurrentVelocity(1000);
                                    //get velocity on each axis
                                    velocityX = velocityTracker.getXVelocity();
                                    velocityY = velocityTracker.getYVelocity();

                                    // A coordinate of 0 or less, at or beyond the view's left or
                                    // top edge, is not recorded; the last value inside the view is
                                    // kept.
                                    if (e.getX() > 0) {
                                        prevTouchX = touchX;
                                        touchX = e.getX();
                                    }
                                    if (e.getY() > 0) {
                                        prevTouchY = touchY;
                                        touchY = e.getY();
                                    }
                                }
                                if (!rotating && !reversed) {
                                    if (circleType == 3) {
                                        // Inside the ring the wheel follows the finger, less the
                                        // grab offset. With a difference of 70, a finger at 130
                                        // turns the wheel to 60. Leaving the ring sends this view
                                        // a synthetic ACTION_UP at (0, 0). That runs the release
                                        // branch below and clears isPressed, so later moves of
                                        // this gesture are ignored.
                                        if (touchDistance > innerRadius && touchDistance < outerRadius) {
                                            double mMoveAngle = Math.atan2(e.getY() - center, e.getX() - center);
                                            currentAngle = (float) (mMoveAngle * 180 / Math.PI % 360) + 90f;

                                            if (currentAngle < 0) {
                                                currentAngle = 180 - (-currentAngle) + 180;
                                            }

                                            angleDifference = normalizeAngle(angleDifference);
                                            currentAngle = currentAngle - angleDifference;
                                            currentAngle = normalizeAngle(currentAngle);
                                            rotateContainer(new b.n.a.a.c_2(), prevAngle, currentAngle, 0);
                                            prevAngle = currentAngle;

                                        } else {
                                            //stop view to be on drag
                                            dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                                        }

                                        // With a section selected, a finger past the ring ends the
                                        // press and reports -3. One in the center disc sets
                                        // reversed and reports the center. One back in the ring
                                        // updates the section under it.
                                        if (touchDistance > outerRadius && lastSelectedPos != -1) {
                                            isPressed = false;
                                            handleTouchSection(e, 2);
                                        } else if (touchDistance < innerRadius && lastSelectedPos != -1) {
                                            reversed = true;
                                            handleTouchSection(e, 2);
                                        } else if (touchDistance > innerRadius && lastSelectedPos != -1 && !reversed) {
                                            handleTouchSection(e, 2);
                                        }
                                    } else {
                                        // Other circle types never turn on drag; moves only track
                                        // the section under the finger.
                                        handleTouchSection(e, 2);
                                    }
                                } else if ((touchDistance > innerRadius || touchDistance > outerRadius) && lastSelectedPos != -3) {
                                    listenerInfo.listener.onSectionSelected(-1);
                                    setSelectedSection(-3);
                                }

                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // The release ends the press first, so moves that arrive after it are
                            // ignored.
                            isPressed = false;

                            if (!rotating) {
                                // Fling on circleType 3, using the velocities computed at the last
                                // move. speed is the larger axis velocity times 0.05 / 1000, so
                                // 3000 px/s gives 0.15. Up to 1, t = speed, factor 5, cap 1800:
                                // 1350 ms over 202.5 degrees. Above 1, t = 1, factor 3, cap 2160:
                                // 6480 ms, distance capped at 2160. Below 0.1 (under 2000 px/s)
                                // nothing spins.
                                if (circleType == 3 && velocityTracker != null) {
                                    float t = 1f;
                                    float maxDistance = 360 * 5;

                                    float speed = Math.max(Math.abs(velocityTracker.getXVelocity()), Math.abs(velocityTracker.getYVelocity())) * 0.05F / 1000f;

                                    // The spin's sense comes from the grid cell of the last touch
                                    // point and the direction of the last step: 1 is clockwise and
                                    // -1 anticlockwise.
                                    direction = getTouchRegion(v.getMeasuredWidth(), touchX, touchY, velocityX, velocityY);

                                    float factor = 5;
                                    if (speed > 1) {
                                        factor = 3;
                                        maxDistance = 360 * 6;
                                    } else {
                                        t = speed;
                                    }


                                    //the rotation is too short to be started
                                    if (t < 0.1f) {
                                        canSelect = true;
                                    } else {
                                        duration = t * maxDistance * factor;
                                        distance = t * duration;

                                        if (distance > maxDistance)
                                            distance = maxDistance;

                                        float edge;
                                        if (direction == 1)
                                            edge = currentAngle + distance;
                                        else if (direction == -1)
                                            edge = currentAngle - distance;
                                        else {
                                            edge = currentAngle;
                                            duration = 0;
                                        }

                                        // The spin starts from prevAngle, which
                                        // SectorRotateAnimation keeps updating, and ends at
                                        // currentAngle plus or minus the distance. canSelect is
                                        // cleared so this release selects nothing.
                                        rotateContainer(new b.n.a.a.c_2(), prevAngle, edge, (long) duration);
                                        rotating = true;
                                        canSelect = false;
                                    }

                                    // Without a fling, a release closer than outerRadius goes
                                    // through handleTouchSection as a release; otherwise the
                                    // selection is cleared.
                                    if (canSelect && touchDistance < outerRadius) {
                                        handleTouchSection(e, 1);
                                    } else
                                        setSelectedSection(-1);
                                    return true;
                                }

                                // Other circle types report onSectionSelected(-1) on release, then
                                // onSectionDeselected. This carries the stored item's id, or -2
                                // when no item index is stored and the release is on the center
                                // disc, before the selection is cleared.
                                canSelect = true;
                                if (lastSelectedPos != -1) {

                                    listenerInfo.listener.onSectionSelected(-1);
                                    if (lastSelectedPos >= 0 && lastSelectedPos < listItems.size())
                                        listenerInfo.listener.onSectionDeselected(listItems.get(lastSelectedPos).getId());
                                    else if (touchDistance < innerRadius)
                                        listenerInfo.listener.onSectionDeselected(-2);

                                    setSelectedSection(-1);
                                }
                            } else {
                                // A release during a spin only reports -1 and clears the
                                // selection.
                                listenerInfo.listener.onSectionSelected(-1);
                                setSelectedSection(-1);
                            }

                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // The tracker is recycled and the field nulled, so the next
                            // ACTION_DOWN obtains a fresh instance.
                            if (velocityTracker != null) {
                                velocityTracker.recycle();
                                velocityTracker = null;
                            }
                            break;
                    }
                    return true;
                }
            });

            minSize = (int) dpToPx(getResources(), 100);
            updatePaintAntiAlias();
        }

        /**
         * Stops the animations on container and innerContainer; ACTION_DOWN uses it so that a drag
         * starts from a still wheel.
         */
        public void clearAnimations() {

            if (container != null) {
                container.clearAnimation();
            }

            if (innerContainer != null) {
                innerContainer.clearAnimation();
            }
        }

        /**
         * Rotates container and writes the animated angle back into currentAngle and prevAngle
         * each frame, counter-rotating the icons. Touch mapping therefore matches what is on
         * screen even in the middle of a spin.
         */
        public class SectorRotateAnimation extends RotateAnimation {
            public float fromAngle, toAngle, lastTime = 0;

            public SectorRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
                super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
                fromAngle = fromDegrees;
                toAngle = toDegrees;
            }

            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);

                if (interpolatedTime > 0) {
                    if (interpolatedTime - lastTime >= 0 || interpolatedTime == 1) {
                        // Linear in interpolatedTime between the given angles, then wrapped: from
                        // 30 to 390 at time 0.5 gives 210.
                        currentAngle = fromAngle + (toAngle - fromAngle) * interpolatedTime;

                        currentAngle = normalizeAngle(currentAngle);
                        rotateIcons();

                        lastTime = interpolatedTime;
                        prevAngle = currentAngle;
                    }

                    // Only the final frame ends rotating.
                    if (interpolatedTime == 1)
                        rotating = false;
                }
            }


        }

        /**
         * Creates a square ImageView with the item's icon at (x, y) in innerContainer and tags it
         * sectionNr + 500, the key every later lookup uses. It is inserted at index sectionNr only
         * when innerContainer already holds at least that many children, so icons must be added in
         * index order.
         */
        public void addSectionIcon(int sectionNr, float size, float x, float y) {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ImageView img = new ImageView(getContext());

            params.width = params.height = (int) size;

            img.setLayoutParams(params);
            img.setImageDrawable(listItems.get(sectionNr).getIcon());

            if (innerContainer.getChildCount() >= sectionNr)
                innerContainer.addView(img, sectionNr);

            img.setX(x);
            img.setY(y);

            // With animateIn each icon scales from 0.2 to full size around the middle of its
            // parent over 1600 ms.
            if (animateIn) {
                Animation anim = new ScaleAnimation(0.2f, 1f, 0.2f, 1f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
                anim.setDuration(1600);
                anim.setInterpolator(new SpringInterpolator(0.1D, 10D));
                img.startAnimation(anim);


            }

            img.setTag(sectionNr + 500);
        }

        /**
         * Straight-line distance; (3, 4) from (0, 0) gives 5.
         */
        public float distance(float x1, float y1, float x2, float y2) {
            return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        }

        /**
         * Adding 0.5 makes a later int cast round to nearest: 100 dp at density 2.625 gives 262.5
         * + 0.5 = 263.
         */
        public float dpToPx(Resources resource, float dps) {
            float scale = resource.getDisplayMetrics().density;
            return dps * scale + 0.5f;
        }

        /**
         * Maps a touch into wheel coordinates and updates the selection by zone. The finger angle
         * (0 at the top, clockwise) is shifted by half a sector, because sector i is drawn
         * centered on i * sectorAngle. It is then measured from currentAngle. With 4 sections,
         * currentAngle 0 and a touch right of the middle: 90 + 45 = 135, inside sector 1 (90 to
         * 180).
         */
        public void handleTouchSection(MotionEvent e, int eventType) {
            double angle = Math.atan2(e.getY() - center, e.getX() - center);


            angle = angle * 180 / Math.PI % 360 + (sectorAngle / 2f + 90f);
            if (angle < 0)
                angle = 180 - (-angle) + 180;

            float distance = distance(e.getX(), e.getY(), center, center);
            // If the shifted angle is below the wheel rotation, 360 is added to their difference:
            // an angle of 20 with currentAngle 50 maps to 330.
            double map = (angle - currentAngle < 0 ? 360 - (currentAngle - angle) : angle - currentAngle);
            if (distance > innerRadius) {
                if (distance < outerRadius) {
                    // A match needs the mapped angle strictly inside a sector, so a touch exactly
                    // on a border matches nothing. A press or move reports a newly entered sector
                    // once. A release counts only as a tap (isNearTouch) on circleType 2 or 3; it
                    // reports onSectionDeselected with the item id and clears the selection.
                    for (int i = 0; i < listItems.size(); i++) {
                        if (sectors.get(i).getStartAngle() < map && sectors.get(i).getFirstAngle() > map) {

                            if (eventType == 2) {
                                if (lastSelectedPos != i) {
                                    listenerInfo.listener.onSectionSelected(listItems.get(i).getId());
                                    lastSelectedPos = i;
                                    drawSection = i;
                                    lastSection = i;
                                    centerClick = false;
                                    lastCenterClick = false;

                                    invalidate();
                                }
                                return;
                            } else if (eventType == 0) {
                                if (lastSelectedPos != i) {
                                    listenerInfo.listener.onSectionSelected(listItems.get(i).getId());
                                    lastSelectedPos = i;
                                    drawSection = i;
                                    lastSection = i;
                                    centerClick = false;
                                    lastCenterClick = false;

                                    invalidate();
                                }
                                return;
                            } else if (eventType == 1 && isNearTouch(downSum, e.getX() + e.getY())
                                    && (circleType == 3 || circleType == 2)) {
                                listenerInfo.listener.onSectionDeselected(listItems.get(i).getId());
                                listenerInfo.listener.onSectionSelected(-1);
                                setSelectedSection(-1);
                                return;
                            }

                        }
                        // Once the loop reaches the last sector without returning, the selection
                        // is cleared. This also covers a release over a sector that was not a tap.
                        if (i == sectors.size() - 1)
                            setSelectedSection(-1);
                    }
                } else {
                    // At or beyond outerRadius, -3 is reported once, until the selection changes.
                    if (lastSelectedPos != -3) {
                        listenerInfo.listener.onSectionSelected(-3);
                        setSelectedSection(-3);
                    }
                }
            } else {
                // On the center disc a move reports -2 once, and on circleType 2 or 3 also stops
                // any hint cycle through setSelectedSection. A press reports -2 when centerClick
                // changes. A tap release reports onSectionDeselected(-2) and then -1, and keeps -2
                // drawn.
                if (distance < innerRadius) {
                    if (eventType == 2) {
                        if (lastSelectedPos != -2) {
                            listenerInfo.listener.onSectionSelected(-2);
                            if (circleType == 3 || circleType == 2) {
                                setSelectedSection(-2);
                                lastCenterClick = centerClick;
                            } else {
                                lastSelectedPos = -2;
                                drawSection = -2;
                                lastSection = -2;
                                centerClick = false;
                                lastCenterClick = false;

                                invalidate();
                            }
                        }
                    } else if (eventType == 0) {
                        centerClick = distance < innerRadius;

                        if (centerClick != lastCenterClick) {
                            listenerInfo.listener.onSectionSelected(-2);
                            lastSelectedPos = -2;
                            drawSection = -2;
                            lastSection = -2;

                            invalidate();
                        }
                    } else if (eventType == 1) {
                        if (isNearTouch(downSum, e.getX() + e.getY())) {
                            listenerInfo.listener.onSectionDeselected(-2);
                            listenerInfo.listener.onSectionSelected(-1);
                            setSelectedSection(-2);
                        }
                    }
                } else {
                    // A distance exactly equal to innerRadius is neither ring nor disc, and the
                    // selection is cleared.
                    if (lastSelectedPos != -1) {
                        listenerInfo.listener.onSectionSelected(-1);
                        setSelectedSection(-1);
                    }
                }
            }
        }

        /**
         * Because sums are compared, a move of +20 in x and -20 in y leaves the sum unchanged and
         * still counts as near.
         */
        public boolean isNearTouch(float oldSum, float newSum) {
            // A release whose x+y changed by at most 10 px in either direction counts as
            // near. Larger moves fail it.
            return Math.abs(oldSum - newSum) <= 10;
        }

        /**
         * Splits the view into a 3 by 3 grid of width/3 cells. For the cell holding (x, y), it
         * judges whether the last step ran clockwise around the middle and returns 1 or -1. In the
         * corner cells the step's quadrant alone decides. In the edge-middle cells, a step across
         * the edge falls back to the velocity sign. The middle cell, and points exactly on some
         * cell borders, return 1.
         */
        public int getTouchRegion(int width, float x, float y, float velocityX, float velocityY) {
            // We divide the layout into 9 sections
            int r = width / 3;

            boolean regTop = x <= r && y <= r;
            boolean midTop = x > r && x < r * 2f && y <= r;
            boolean rightTop = x > r * 2f && y <= r;
            boolean rightMid = x > r * 2f && y > r && y <= r * 2f;
            boolean rightBot = x > r * 2f && y > r * 2f;
            boolean midBot = x > r && x < r * 2f && y > r * 2f;
            boolean leftBot = x <= r && y > r * 2f;
            boolean leftMid = x <= r && y > r && y < r * 2f;

            //direction of the last movement
            int quadrant = getQuadrant(x - prevTouchX, y - prevTouchY);


            if (regTop) {
                //any mvt towards upper right is clockwise
                if (quadrant == 2 || quadrant == 3) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (midTop) {
                //mvt towards right is clockwise otherwise anticlockwise
                if (quadrant == 3) {
                    return 1;
                } else if (quadrant == 1) {
                    return -1;
                } else {
                    if (velocityX < 0) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            } else if (rightTop) {
                //mvt towards right or bottom is clockwise otherwise anticlockwise
                if (quadrant == 3 || quadrant == 4) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (rightMid) {
                //mvt towards bottom clockwise otherwise anticlockwise
                if (quadrant == 4) {
                    return 1;
                } else if (quadrant == 2) {
                    return -1;
                } else {
                    if (velocityY < 0) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            } else if (rightBot) {
                //mvt towards left or bottom is clockwise otherwise anticlockwise
                if (quadrant == 1 || quadrant == 4) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (midBot) {
                //mvt towards left is clockwise, towards right is anticlockwise
                if (quadrant == 1) {
                    return 1;
                } else if (quadrant == 3) {
                    return -1;
                } else {
                    if (velocityX < 0) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            } else if (leftBot) {
                //mvt towards left or top is clockwise otherwise anticlockwise
                if (quadrant == 1 || quadrant == 2) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (leftMid) {
                //mvt towards top is clockwise, towards bottom is anticlockwise
                if (quadrant == 2) {
                    return 1;
                } else if (quadrant == 4) {
                    return -1;
                } else {
                    if (velocityY < 0) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            } else {
                return 1;
            }
        }

        /**
         * Names the dominant direction of a step: 3 right, 1 left, 4 down, 2 up. Equal magnitudes
         * count as vertical and a zero step gives 2, while (5, -2) gives 3.
         */
        public int getQuadrant(float x, float y) {
            if (Math.abs(x) > Math.abs(y)) {
                //left or right
                if (x > 0) {
                    return 3;
                } else {
                    return 1;
                }
            } else {
                //top or bottom
                if (y > 0) {
                    return 4;
                } else {
                    return 2;
                }
            }
        }

        /**
         * Called from the constructor and from every invalidate, so both paints draw anti-aliased.
         */
        public void updatePaintAntiAlias() {
            arcPaint.setAntiAlias(true);
            linePaint.setAntiAlias(true);
        }

        public void initSections() {
            // This runs from every onMeasure; sectors are rebuilt on each pass while drawables is
            // still empty. With no items the wheel falls back to 12 empty sectors.
            if (drawables.size() == 0) {
                //use the list items if they exist
                if (listItems != null && listItems.size() > 0) {
                    drawables.clear();
                    for (int i = 0; i < listItems.size(); i++) {
                        drawables.add(listItems.get(i).getIcon());
                    }

                    sections = listItems.size();
                } else {
                    sections = 12;
                }

                // Sectors tile the circle in wheel degrees; 4 sections give 0-90, 90-180, 180-270
                // and 270-360. end is passed as the start before end += angle updates it for the
                // end.
                float angle = 360F / (float) sections;
                float end = 0.0F;
                sectors.clear();
                for (int i = 0; i < sections; i++) {
                    sectors.add(new SectorInfo(end, end += angle, i, new Canvas()));

                }

                // The intro turns container from prevAngle to 360 over 150 ms per section, so 6
                // sections take 900 ms. A hint cycle then waits hintDuration, or starts at once
                // without the intro.
                if (animateIn) {
                    rotateContainer(new b.n.a.a.c_2(), prevAngle, 360F, sections * 150);

                    if (autoSelection) {
                        startHintAnimation(hintDuration);
                    }
                } else {
                    if (autoSelection) {
                        startHintAnimation(0);
                    }
                }
            }
        }

        /**
         * Wraps an angle into 0..360 by whole turns from integer division: 370 gives 10, 725 gives
         * 5, -30 gives 330 and -400 gives 320. Values from 0 to 360 inclusive come back unchanged,
         * so 360 stays 360.
         */
        public float normalizeAngle(float angle) {
            float normalizedAngle, multiplier;

            multiplier = (int) angle / 360;
            if (multiplier == 0)
                multiplier = 1;
            if (multiplier < 0)
                multiplier *= -1;

            if (angle > 360) {
                normalizedAngle = angle - 360 * multiplier;
            } else if (angle < 0) {
                normalizedAngle = 360 * multiplier + angle;

                if (normalizedAngle < 0) {
                    normalizedAngle = normalizedAngle * -1;
                    normalizedAngle = 360 - normalizedAngle;
                }
            } else
                normalizedAngle = angle;

            return normalizedAngle;
        }

        /**
         * Turns each icon by 360 minus the wheel angle, cancelling container's rotation so the
         * icons stay upright. Only icons within the drawn share of sectors are changed, and
         * changes of 0.8 degrees or less are skipped.
         */
        public void rotateIcons() {
            float rotVal = 360f - currentAngle;


            if (innerContainer != null && Math.abs(lastIconRotation - rotVal) > 0.8f) {
                int sectorsCount = (int) (sectionsScale * sections);
                for (int i = 0; i < sectorsCount; i++) {
                    View v = (View) innerContainer.findViewWithTag(i + 500);
                    if (v != null) {
                        v.setRotation(rotVal);
                    }
                }

                lastIconRotation = rotVal;
            }
        }

        /**
         * Scales the icon tagged section + 500 around its parent's middle. Action 1 eases from
         * 1.05 back to 1, 2 grows to 1.05 and holds, and 3 pulses to 1.05 and back over 1000 ms.
         * Negative section codes map to tags below 500 that no icon carries, so nothing happens.
         */
        public void animateSection(int section, int action) {
            if (innerContainer != null) {
                View v = (View) innerContainer.findViewWithTag(section + 500);
                if (v != null) {
                    switch (action) {
                        case 1: {
                            ScaleAnimation zoomOut = new ScaleAnimation(1.05f, 1f, 1.05f, 1f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
                            zoomOut.setDuration(350);
                            zoomOut.setInterpolator(new AccelerateDecelerateInterpolator());
                            zoomOut.setFillAfter(true); // keep state after animation
                            v.startAnimation(zoomOut);
                            break;
                        }
                        case 2: {
                            ScaleAnimation zoomIn = new ScaleAnimation(1f, 1.05f, 1f, 1.05f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
                            zoomIn.setDuration(350);
                            zoomIn.setInterpolator(new AccelerateDecelerateInterpolator());
                            zoomIn.setFillAfter(true); // keep state after animation
                            v.startAnimation(zoomIn);
                            break;
                        }
                        case 3: {
                            ScaleAnimation zoomIn = new ScaleAnimation(1f, 1.05f, 1f, 1.05f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
                            zoomIn.setDuration(500);
                            zoomIn.setRepeatMode(Animation.REVERSE);
                            zoomIn.setRepeatCount(1);
                            v.startAnimation(zoomIn);
                            break;
                        }
                    }
                }
            }
        }

        public void setSectionsScale(float value) {
            sectionsScale = value;
            invalidate();
        }

        /**
         * Runs only with a center image resource other than -1 and once the icons are ready. size
         * is a radius, and size times the square root of 2 is the side of the square inscribed in
         * that disc. It is integer-divided by 100 before scaling: 100 gives 141, then 1, then 65
         * (or 50 when R.integer.tablete is 1); 150 gives 212, then 2, then 130. The image size
         * thus moves in steps of 65 or 50 pixels.
         */
        public void addCenterImageView(float size) {
            if (centerImageRes != -1) {
                if (centerImageReady) {
                    int imageSize = (int) (size * Math.sqrt(2));
                    int imageLayout = (int) (imageSize / 100 * (getResources().getInteger(R.integer.tablete) == 1 ? 50 : 65));
                    addCenterImage(imageLayout);

                    if (centerImageView != null) {
                        centerImageView.setVisibility(VISIBLE);
                        // The resource is loaded through ImageHelper after 500 ms with animateIn,
                        // and at once otherwise.
                        ImageHelper.setImageDelayed(centerImageView, centerImageRes, animateIn ? 500 : 0);
                    }
                }

            }
        }

        /**
         * Adds the progress ring of size s1 and the center image sized from radius s2. With
         * animateIn both wait 380 ms on a new Handler, so they appear after the wheel has grown
         * in.
         */
        public void startSetup(final float s1, final float s2) {
            String string = "setUp " + rotating;

            if (animateIn) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addProgressRing(inactiveProgress, activeProgress, knowProgress, s1);
                        addCenterImageView(s2);
                    }
                }, 380);
            } else {
                addProgressRing(inactiveProgress, activeProgress, knowProgress, s1);
                addCenterImageView(s2);
            }
        }

        /**
         * addView here resolves to the outer CircleMenuView, so the image is centered there and
         * does not turn with container. It starts invisible, with a fixed resource id, until
         * addCenterImageView shows it.
         */
        public void addCenterImage(int size) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);

            centerImageView = new ImageView(getContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                centerImageView.setTransitionName("subtopicIcon");
            }
            centerImageView.setVisibility(INVISIBLE);
            centerImageView.setImageResource(2131230946);

            addView(centerImageView, params);
        }

        /**
         * Builds a CircleProgressBar filling a centered s by s layout on the outer view, so the
         * ring stays still while the wheel turns. It is skipped on circleType 3 and when neither
         * inactive nor active progress is above 0. When inactive and active progress are equal,
         * the inactive arc gets the color read for R.color.transparent.
         */
        public void addProgressRing(float i, float a, float k, float s) {
            if (circleType != 3) {
                int colorToUse = b.i.f.a_2.d(this.getContext(), R.color.transparent);

                if (i > 0 || a > 0) {
                    int finalSize = (int) s;

                    RelativeLayout.LayoutParams params =
                            new RelativeLayout.LayoutParams(finalSize, finalSize);

                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);

                    RelativeLayout relativeLayout = new RelativeLayout(getContext());


                    addView(relativeLayout, params);

                    progressBar = new CircleProgressBar(getContext());


                    relativeLayout.addView(progressBar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    progressBar.setBackgroundColor(colorToUse);

                    progressBar.setRingColor(Color.parseColor("#00ffffff"));

                    progressBar.setInactiveColor(i != a ? inactiveColor : colorToUse);
                    progressBar.setActiveColor(activeColor);
                    progressBar.setKnowColor(knowColor);

                    progressBar.setProgressInactive(i);
                    progressBar.setProgressActive(a);
                    progressBar.setProgressKnow(k);

                    if (AppUtils.isAnimationEnabled(getContext())) {
                        progressBar.animateProgress(800);
                    } else {
                        progressBar.refresh();
                    }
                }
            }
        }

        /**
         * Posts one hint step after delay. Each step advances lastSection and wraps to 0 (with 3
         * sections: -1, 0, 1, 2, 0), highlights it, reports its item id and posts the next step
         * 1500 ms later. handler and runnable are created once and reused until setSelectedSection
         * drops them. An item must exist for every section index.
         */
        public void startHintAnimation(long delay) {
            if (handler == null)
                handler = new Handler();

            if (runnable == null)
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (lastSection == -1)
                            lastSection = 0;
                        else if (lastSection < sections - 1)
                            lastSection++;
                        else lastSection = 0;

                        lastSelectedPos = lastSection;
                        drawSection = lastSection;
                        invalidate();

                        listenerInfo.listener.onSectionSelected(listItems.get(lastSection).getId());
                        startHintAnimation(1500);
                    }
                };

            handler.postDelayed(runnable, delay);
        }

        /**
         * Reattaching restarts a pending hint cycle 1500 ms later; removeCallbacks runs first so
         * that only one step is queued.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (autoSelection && handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1500);
            }
        }

        /**
         * Detaching removes the queued hint step, so no step runs while the view is detached.
         */
        @Override
        protected void onDetachedFromWindow() {
            if (handler != null && runnable != null)
                handler.removeCallbacks(runnable);
            super.onDetachedFromWindow();
        }

        @Override
        public int getSuggestedMinimumHeight() {
            return minSize;
        }

        @Override
        public int getSuggestedMinimumWidth() {
            return minSize;
        }

        @Override
        public void invalidate() {
            updatePaintAntiAlias();
            super.invalidate();
        }

        /**
         * Paints layers from the outside in, each wedge overpainting the previous, so each layer
         * shows as a band. The layers are the margin, the lines color, the progress background and
         * each section's progress, then the sector fill and highlight, the divider lines and the
         * center disc. It also adds missing icons, runs the one-time setup and scales icons for
         * the highlighted section.
         */
        @Override
        public void onDraw(Canvas canvas) {


            // Geometry is computed on the first draw only; a 500 px view with ringPercent 1.2 and
            // centerSize 50 gives strokeWidth 6, center 250 and innerRadius 125. Later changes to
            // ringPercent, centerSize or sections do not alter it. marginCircle is zeroed here, so
            // the diameter is the smaller side.
            if (diameter == 0) {
                strokeWidth = Math.min(getWidth(), getHeight()) / 100F * ringPercent;
                marginCircle = 0;
                diameter = Math.min(getWidth(), getHeight()) - marginCircle * 2;
                halfSize = diameter / 2F;
                center = halfSize + marginCircle;
                outerRadius = halfSize;
                innerRadius = halfSize / 100F * centerSize;

                sectorAngle = 360F / (float) sections;
            }


            // During the intro only the grown share of sectors is drawn, at least 1 and at most
            // all; scale 0.55 of 8 sections draws 4.
            int sectorsCount = (int) (sectionsScale * sections);
            if (sectorsCount == 0)
                sectorsCount = 1;
            if (sectorsCount > sections)
                sectorsCount = sections;


            //paint background
            arcRect.set(0f, 0f, center * 2, center * 2);
            arcPaint.setColor(marginColor);

            for (int p = 0; p < sectorsCount; p++) {
                float sectorAngle = this.sectorAngle;
                // The last drawn sector is stretched by the fractional share: 0.55 * 8 = 4.4, so
                // sector 3 spans 1.4 sector widths.
                if (p == sectorsCount - 1 && animateIn) {
                    sectorAngle = this.sectorAngle * (sectionsScale * sections - p);
                }

                // Sector p starts half a sector before p * sectorAngle, measured from the top.
                // Canvas angle 0 points right, hence the -90, so sector 0 is centered at the top.
                float start = this.sectorAngle * p - this.sectorAngle / 2F - 90f;
                canvas.drawArc(arcRect, start, sectorAngle, true, arcPaint);
            }


            //paint lines color background
            arcRect.set(strokeWidth / 3, strokeWidth / 3, center * 2 - strokeWidth / 3, center * 2 - strokeWidth / 3);
            arcPaint.setColor(linesColor);

            for (int p = 0; p < sectorsCount; p++) {
                float sectorAngle = this.sectorAngle;
                if (p == sectorsCount - 1 && animateIn) {
                    sectorAngle = this.sectorAngle * (sectionsScale * sections - p);
                }

                float start = this.sectorAngle * p - this.sectorAngle / 2F - 90f;
                canvas.drawArc(arcRect, start, sectorAngle, true, arcPaint);
            }


            //progress background
            float lineOffset = diameter / 2F;
            linePaint.setColor(progressBackgroundColor);
            // anglePad shifts each progress arc's start by strokeWidth / (2 * sections) degrees;
            // with stroke 6 and 8 sections that is 0.375.
            float anglePad = strokeWidth / (sections * 2);
            arcRect.set(marginCircle + strokeWidth, marginCircle + strokeWidth, center * 2 - (marginCircle + strokeWidth), center * 2 - (marginCircle + strokeWidth));


            for (int p = 0; p < sectorsCount; p++) {
                float sectorAngle = this.sectorAngle;
                if (p == sectorsCount - 1 && animateIn) {
                    sectorAngle = this.sectorAngle * (sectionsScale * sections - p);
                }

                float start = this.sectorAngle * p + anglePad - this.sectorAngle / 2F - 90f;

                if (sectorAngle == 0 && sectionsScale <= 0.1f && animateIn)
                    sectorAngle = 0.1f;

                canvas.drawArc(arcRect, start, sectorAngle, true, linePaint);
            }


            //progress of each section
            linePaint.setColor(progressColor);
            for (int p = 0; p < sectorsCount; p++) {
                // Each section's arc covers its progress percent of the sector, so progress 50 of
                // a 45 degree sector gives 22.5 degrees. Without items every section shows 40.
                // Items are read by sector index, so a non-empty listItems needs at least
                // sectorsCount entries.
                float start = sectorAngle * (float) p + anglePad - sectorAngle / 2f - 90f;

                float progress = 40;

                if (listItems != null && listItems.size() > 0)
                    progress = listItems.get(p).getProgress();


                float customSectorAngle = sectorAngle / 100f * progress;
                if (p == sectorsCount - 1 && animateIn) {
                    customSectorAngle = customSectorAngle * (sectionsScale * sections - p);
                }

                if (animateIn && sectionsScale <= 0.1f && customSectorAngle == 0)
                    customSectorAngle = 0.1f;


                if (progress > 0) {
                    canvas.drawArc(arcRect, start, customSectorAngle, true, linePaint);
                }
            }

            //paint sections arc
            arcRect.set(marginCircle + strokeWidth * 2, marginCircle + strokeWidth * 2, center * 2 - (marginCircle + strokeWidth * 2), center * 2 - (marginCircle + strokeWidth * 2));
            // Each sector is filled with backgroundColor in the rect inset by two strokes. Only
            // drawSection gets a clickedColor wedge, over the wider rect inset by one stroke.
            for (int x = 0; x < sectorsCount; x++) {
                arcRect.set(marginCircle + strokeWidth * 2, marginCircle + strokeWidth * 2, center * 2 - (marginCircle + strokeWidth * 2), center * 2 - (marginCircle + strokeWidth * 2));
                linePaint.setColor(backgroundColor);

                float sectorAngle = this.sectorAngle;
                if (x == sectorsCount - 1 && animateIn) {
                    sectorAngle = this.sectorAngle * (sectionsScale * sections - x);
                }

                canvas.drawArc(arcRect, this.sectorAngle * x - (this.sectorAngle / 2f + 90f), sectorAngle, true, linePaint);

                linePaint.setColor(linesColor);

                arcRect.set(marginCircle + strokeWidth, marginCircle + strokeWidth, center * 2 - (marginCircle + strokeWidth), center * 2 - (marginCircle + strokeWidth));
                if (x == drawSection) {
                    linePaint.setColor(clickedColor);
                    canvas.drawArc(arcRect, this.sectorAngle * x - (this.sectorAngle / 2 + 90), sectorAngle, true, linePaint);
                } else {
                    linePaint.setColor(defaultTransparent);
                    canvas.drawArc(arcRect, this.sectorAngle * x - (this.sectorAngle / 2 + 90), sectorAngle, true, linePaint);
                }


            }


            //paint sections lines
            linePaint.setColor(linesColor);
            linePaint.setStrokeWidth(strokeWidth);

            // Divider lines run from the rim to the middle at sector borders, because lineOffset
            // is the full radius; angles are clockwise from the top. 4 sections give -45, 45, 135
            // and 225. The limit scales with sectionsScale, so dividers appear as sectors grow in.
            for (float angle = sectorAngle / 2 - sectorAngle; angle < (sectorAngle / 2 + 360 - sectorAngle) * sectionsScale; angle += sectorAngle) {
                double angleR = Math.toRadians(angle);

                float toX = (float) (halfSize + halfSize * Math.sin(angleR));
                float toY = (float) (halfSize - halfSize * Math.cos(angleR));
                float fromX = (float) (halfSize + (halfSize - lineOffset) * Math.sin(angleR));
                float fromY = (float) (halfSize - (halfSize - lineOffset) * Math.cos(angleR));

                canvas.drawLine(toX + marginCircle, toY + marginCircle, fromX + marginCircle, fromY + marginCircle, linePaint);
            }


            // The center is a lines-colored disc of radius innerRadius with an inner disc one
            // stroke smaller. That inner disc is waveCenterColor on circleType 1 and finishedColor
            // otherwise. On other types a clickedColor overlay follows when centerClick is set.
            float centerR = innerRadius;

            //draw the center
            arcPaint.setColor(linesColor);
            canvas.drawCircle(center, center, centerR, arcPaint);

            //draw center wave
            float finalCenterR = centerR - strokeWidth;

            if (circleType == 1) {
                arcPaint.setColor(waveCenterColor);
            } else {
                arcPaint.setColor(finishedColor);
            }

            canvas.drawCircle(center, center, finalCenterR, arcPaint);


            //draw the value
            if (circleType == 1) {
                arcPaint.setColor(defaultTransparent);
            } else {
                if (centerClick)
                    arcPaint.setColor(clickedColor);
                else
                    arcPaint.setColor(defaultTransparent);
            }
            canvas.drawCircle(center, center, finalCenterR, arcPaint);


            float finalSize = finalCenterR * 2;

            // Icons are created once per sector while centerImageReady is false, centered at
            // sectorAngle * i clockwise from the top, between ring and center. With halfSize 250,
            // stroke 6 and innerRadius 125: offsetIt = (250 + 12 - 125) / 2 = 68.5, so icons sit
            // 181.5 from the middle.
            if (!centerImageReady && listItems.size() > 0) {

                //draw the icons in sectors
                int sectorsCount2 = sections;
                if (animateIn)
                    sectorsCount2 = sectorsCount;

                if (!animateIn || lastIconCount != sectorsCount) {
                    for (int i = 0; i < sectorsCount2; i++) {
                        ImageView imageView = (ImageView) innerContainer.findViewWithTag(i + 500);
                        if (imageView == null) {
                            lastIconCount = sectorsCount;

                            float offsetIt = (outerRadius + (marginCircle + strokeWidth * 2) - innerRadius) / 2;
                            double angJugheutz = Math.toRadians(sectorAngle * i);
                            linePaint.setColor(linesColor);
                            float toX = (float) (halfSize + (halfSize - offsetIt) * Math.sin(angJugheutz));
                            float toY = (float) (halfSize - (halfSize - offsetIt) * Math.cos(angJugheutz));

                            // Icon side is the arc length over one sector at radius innerRadius
                            // minus three strokes, truncated and then rounded: (125 - 18) * pi *
                            // 45 / 180 is about 84. It is kept at least 1, and if it reaches the
                            // ring width it is cut to 90% of that width.
                            float buchoo = Math.round((long) ((innerRadius - (marginCircle + strokeWidth * 3)) * Math.PI * sectorAngle) / 180.0F);
                            if (buchoo <= 0) {
                                buchoo = 1;
                            }
                            if (buchoo >= outerRadius - innerRadius) {
                                buchoo = (outerRadius - innerRadius) * 0.9f;
                            }

                            addSectionIcon(i, buchoo, toX - buchoo / 2, toY - buchoo / 2);
                            // centerImageReady is set only once the full sector count is shown, so
                            // during the intro icons keep being added as sectors appear.
                            if (sectorsCount == sections) {
                                centerImageReady = true;
                            }
                        }
                    }
                }
            }

            // One-time completion once icons are ready and the wheel has fully grown. Touches
            // open, the ring and center image are built, and any icon still missing requests
            // another draw.
            if (centerImageReady && sectionsScale >= .99f && !drawFinished) {
                animatingIn = true;
                drawFinished = true;
                startSetup(finalSize, finalCenterR);


                if (innerContainer != null) {
                    for (int i = 0; i < listItems.size(); i++) {
                        ImageView imageView = (ImageView) innerContainer.findViewWithTag(i + 500);
                        if (imageView == null) {
                            invalidate();
                            break;
                        }
                    }
                }
            }

            // Outside the hint cycle the highlighted icon grows and the previous one shrinks.
            // During the hint cycle, or before setup, the drawn section pulses on every draw.
            if (centerImageReady && drawFinished && !autoSelection) {
                if (drawSection != -1) {
                    if (lastSelectedPos != -1)
                        animateSection(lastDrawPos, 1);

                    animateSection(drawSection, 2);
                    lastDrawPos = drawSection;
                } else {
                    if (lastDrawPos != -1) {
                        animateSection(lastDrawPos, 1);
                        lastDrawPos = -1;
                    }
                }
            } else
                animateSection(drawSection, 3);

            // After a restore the container rotation is reapplied once, with zero duration.
            if (redrawPending) {
                redrawPending = false;
                rotateContainer(new b.n.a.a.c_2(), prevAngle, currentAngle, 0);
            }
        }

        /**
         * Takes the smaller spec size as circleSize and measures square. MeasureSpec.getSize on a
         * plain pixel size only strips the mode bits, so the value passes unchanged. initSections
         * runs on every measure pass.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            arcRect.set(0f, 0f, MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            innerRect.set(0f, 0f, MeasureSpec.getSize(widthMeasureSpec / 2), MeasureSpec.getSize(heightMeasureSpec / 2));


            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            if (width <= height) {
                circleSize = width;

                setMeasuredDimension(MeasureSpec.getSize(circleSize), MeasureSpec.getSize(circleSize));

            } else {
                circleSize = height;

                setMeasuredDimension(MeasureSpec.getSize(circleSize), MeasureSpec.getSize(circleSize));
            }

            initSections();
        }

        /**
         * Starts a SectorRotateAnimation on container about its middle; it replaces any running
         * rotation. fillAfter keeps the end angle after it finishes, and a speed of 0 applies the
         * end angle at once.
         */
        public void rotateContainer(Interpolator interpolator, float from, float to, long speed) {

            RotateAnimation animation = new SectorRotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(interpolator);
            animation.setDuration(speed);
            animation.setFillAfter(true);

            container.startAnimation(animation);

        }

        /**
         * Central reset of the selection state. It cancels and drops the hint cycle, turns
         * autoSelection off, stores the code in all three selection fields and clears the center
         * press. It does not call the listener; callers report changes themselves.
         */
        public void setSelectedSection(int sectionNr) {
            if (handler != null && runnable != null)
                handler.removeCallbacks(runnable);

            handler = null;
            runnable = null;
            autoSelection = false;
            lastSelectedPos = sectionNr;
            drawSection = sectionNr;
            lastSection = sectionNr;
            centerClick = false;
            lastCenterClick = false;

            invalidate();
        }

    }


    /**
     * Measures children as usual, then trims the longer side so this view is square; 400 by 600
     * becomes 400 by 400.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getMeasuredHeight() > getMeasuredWidth()) {
            int size = getMeasuredWidth();
            setMeasuredDimension(size, size);
        } else if (getMeasuredWidth() > getMeasuredHeight()) {
            int size = getMeasuredHeight();
            setMeasuredDimension(size, size);
        }
    }

    /**
     * Reads the Bundle written by onSaveInstanceState. The intro is turned off and redrawPending
     * is set, so the next draw reapplies the rotation instead of replaying the animation. Missing
     * keys read as 0 or false, except lastSelPos, which keeps the current value.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;

            // Sector properties
            this.sectorAngle = b.getFloat("sectorDegrees");
            this.autoSelection = b.getBoolean("autoSelectionState");
            this.lastSelectedPos = b.getInt("lastSelPos", lastSelectedPos);

            // DrawInfo properties
            this.drawSection = b.getInt("drawSection");
            this.lastSection = b.getInt("lastSection");
            this.centerClick = b.getBoolean("centerClick");
            this.lastCenterClick = b.getBoolean("lastCenterClick");
            this.backgroundColor = b.getInt("backgroundColor");
            this.unfinishedColor = b.getInt("unfinishedColor");
            this.finishedColor = b.getInt("finishedColor");
            this.clickedColor = b.getInt("clickedColor");
            this.linesColor = b.getInt("linesColor");
            this.waveCenterColor = b.getInt("waveCenterColor");

            this.inactiveColor = b.getInt("inactiveColor");
            this.activeColor = b.getInt("activeColor");
            this.inactiveProgress = b.getFloat("inactiveProgress");
            this.activeProgress = b.getFloat("activeProgress");
            this.knowProgress = b.getFloat("knowProgress");

            this.sections = b.getInt("sections");

            animateIn = false;

            // rotation properties
            this.duration = b.getFloat("duration");
            this.distance = b.getFloat("distance");
            this.direction = b.getInt("direction");
            this.redrawPending = true;

            super.onRestoreInstanceState(b.getParcelable("saved_instance"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * The superclass state is nested under saved_instance so onRestoreInstanceState can unwrap it;
     * every other value is a flat key in the same Bundle.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());

        // Sector properties
        bundle.putFloat("sectorDegrees", this.sectorAngle);
        bundle.putBoolean("autoSelectionState", this.autoSelection);
        bundle.putInt("lastSelPos", lastSelectedPos);

        // DrawInfo properties
        bundle.putInt("drawSection", this.drawSection);
        bundle.putInt("lastSection", this.lastSection);
        bundle.putBoolean("centerClick", this.centerClick);
        bundle.putBoolean("lastCenterClick", this.lastCenterClick);
        bundle.putInt("backgroundColor", this.getBackgroundColor());
        bundle.putInt("unfinishedColor", this.getUnfinishedColor());
        bundle.putInt("finishedColor", this.getFinishedColor());
        bundle.putInt("clickedColor", this.getClickedColor());
        bundle.putInt("linesColor", this.getLinesColor());
        bundle.putInt("waveCenterColor", this.waveCenterColor);

        bundle.putInt("inactiveColor", this.inactiveColor);
        bundle.putInt("activeColor", this.activeColor);

        bundle.putFloat("mCurrAngle", this.currentAngle);
        bundle.putFloat("mPrevAngle", this.prevAngle);
        bundle.putFloat("difference", this.angleDifference);
        bundle.putFloat("inactiveProgress", this.inactiveProgress);
        bundle.putFloat("activeProgress", this.activeProgress);
        bundle.putFloat("knowProgress", this.knowProgress);

        bundle.putInt("sections", this.sections);


        // rotation properties
        bundle.putFloat("duration", this.duration);
        bundle.putFloat("distance", this.distance);
        bundle.putInt("direction", this.direction);
        return bundle;
    }

    /**
     * Creates the holder on first use and returns the same one afterwards.
     */
    public ListenerHolder getListenerCircleInfo() {
        if (listenerInfo != null)
            return listenerInfo;

        listenerInfo = new ListenerHolder();

        return listenerInfo;
    }

    public static class ListenerHolder {
        public OnSelectedListener listener;
    }

    //region Getters
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public ImageView getCenterImageView() {
        return centerImageView;
    }

    public int getCircleSize() {
        return circleSize;
    }

    public int getClickedColor() {
        return clickedColor;
    }

    public int getFinishedColor() {
        return finishedColor;
    }

    public int getLinesColor() {
        return linesColor;
    }

    public int getUnfinishedColor() {
        return unfinishedColor;
    }
    //endregion

    //region Setters

    public void setCenterImage(int centerImage) {
        // Loaded into the center image once the icons are ready; -1 turns the center image off.
        this.centerImageRes = centerImage;
    }

    /**
     * Overrides the View method, so this sets the sector fill color and leaves the view's own
     * background untouched.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidate();
    }


    public void setClickedColor(int clickedColor) {
        this.clickedColor = clickedColor;
        invalidate();
    }

    public void setFinishedColor(int finishedColor) {
        this.finishedColor = finishedColor;
        invalidate();
    }

    public void setLinesColor(int linesColor) {
        this.linesColor = linesColor;
        invalidate();
    }

    public void setUnfinishedColor(int unfinishedColor) {
        this.unfinishedColor = unfinishedColor;
        invalidate();
    }

    public void setWaveCenterColor(int waveCenterColor) {
        this.waveCenterColor = waveCenterColor;
        invalidate();
    }



    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
        invalidate();
    }

    public void setInactiveColor(int activeColor) {
        this.inactiveColor = activeColor;
        invalidate();
    }

    public void setKnowColor(int knowColor) {
        this.knowColor = knowColor;
        invalidate();
    }

    public void setInactiveProgress(float inactiveProgress) {
        this.inactiveProgress = inactiveProgress;
        invalidate();
    }

    public void setActiveProgress(float activeProgress) {
        this.activeProgress = activeProgress;
        invalidate();
    }

    public void setKnowProgress(float knowProgress) {
        this.knowProgress = knowProgress;
        invalidate();
    }

    /**
     * The list itself is kept, not a copy. initSections reads icons and the count only on its
     * first pass with items, so set it before the first measure.
     */
    public void setListItems(ArrayList<CircleMenuItem> listItems) {
        this.listItems = listItems;
    }

    /**
     * Sets animateIn, the intro switch, not the animatingIn touch gate. initView and initSections
     * read it, so call it before both.
     */
    public void setAnimatingIn(boolean animating) {
        this.animateIn = animating;
    }

    public void setProgressDuration(long duration) {
        invalidate();
    }

    /**
     * Takes effect when initSections builds the sectors, which starts the hint cycle.
     */
    public void setAutoSelection(boolean autoSelection) {
        this.autoSelection = autoSelection;
    }

    public void setHintDuration(long hintDuration) {
        this.hintDuration = hintDuration;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        getListenerCircleInfo().listener = listener;
    }

    public void setCircleType(int circleType) {
        this.circleType = circleType;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        this.progressBackgroundColor = progressBackgroundColor;
    }

    /**
     * Read only on the first draw, when the geometry is computed.
     */
    public void setCenterSize(float centerSize) {
        this.centerSize = centerSize;
    }

    /**
     * Like centerSize, it is read only on the first draw, so later calls redraw without changing
     * the stroke width.
     */
    public void setRingPercent(float ringPercent) {
        this.ringPercent = ringPercent;
        invalidate();
    }

    public void setMarginCircle(float marginCircle) {
        this.marginCircle = marginCircle;
    }

    public void setMarginColor(int marginColor) {
        this.marginColor = marginColor;
        invalidate();
    }
    //endregion
}
