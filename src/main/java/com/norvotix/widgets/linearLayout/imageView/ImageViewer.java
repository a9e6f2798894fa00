/*
 * Square image widget that stacks a base view, holding a bitmap or an animated drawable, under an
 * overlay frame, and can open the image full screen in the activity's content container. bindImage
 * stores the id before calling getBitmap, which also reads appId, so appId must be set first, as
 * the displayImage methods do. bindImage then rebuilds the zoom and favorite buttons, removing
 * earlier ones by tag. toggleFullScreen zooms a tagged copy of the image out of the overlay with
 * ZoomAnimation, then adds a GestureImageView, a close button and a corner map whose marker
 * follows pan and zoom. The marker geometry travels as Message bundles through taskDispatcher to
 * PointUpdateHandler, which resizes pointView.
 */
package com.norvotix.widgets.linearLayout.imageView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvotix.activities.BaseActivity;
import com.norvotix.italian.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SettingsUtils;

import da.AnalyticsTracker;

import eb.GestureImageView;
import eb.GestureImageViewListener;

import m8.VisibilityEvent;

import m9.FavoriteStore;

import ma.ActionEvent;

import o7.AnimationEasing;
import o7.AnimationOptions;
import o7.ViewAnimator;

import qa.FileCleaner;
import qa.ImageTaskDispatcher;

import sa.ConfirmDialog;

import wa.BillingHelper;

/**
 * onMeasure keeps it square, the constructor creates the child views once, and each change of side
 * is passed to resizeImageViews and to the OnImageSizeListener.
 */
public class ImageViewer extends RelativeLayout {

    /**
     * getListenerWork creates it lazily, so it stays null until setOnImageSizeChanged is called,
     * and onSizeChanged checks for that.
     */
    public SizeListenerHolder sizeListenerHolder;

    public GestureImageView gestureImageView;
    public ImageView baseImageView, pointView, overlayImageView, transitionImageView;
    public RelativeLayout fullScreenLayout;

    /**
     * Bundle key under which onSaveInstanceState nests the superclass state and
     * onRestoreInstanceState reads it back.
     */
    public final String stateKey = "saved_instance";

    /**
     * backgroundColor fills the base view and the layer under the image in getBitmap. imageId -1
     * means no image. appId 3 suppresses the zoom and close buttons, the double-click full screen
     * and the animated load. fittedWidth and fittedHeight are the map marker's base size, set on
     * zoom in and cleared to 0 on zoom out.
     */
    public int screenWidth, screenHeight, backgroundColor = getResources().getColor(R.color.image_viewer_background), fittedWidth, fittedHeight, imageId = -1, appId = 2;
    /**
     * ringWidth insets the full-screen copy from the overlay frame. imageSize is the square side
     * chosen in onSizeChanged. orientation is captured on each toggleFullScreen for the map
     * layout.
     */
    public int ringWidth, imageSize = 0, paddingPx, orientation = 0;

    /**
     * Replaced on every loadImage and on state restore, and the gesture listener sends its marker
     * messages to whichever instance is current.
     */
    public ImageTaskDispatcher taskDispatcher;
    /**
     * maxDimension is the zoomed image's extent in px, used to turn pan offsets into map
     * fractions. pointWidth and pointHeight hold the last marker size sent.
     */
    public float maxDimension = 0, pointWidth = 0, pointHeight = 0;

    /**
     * animated is set by bindImage when duration is positive. fullScreenOpened is saved with the
     * instance state and read back on restore.
     */
    public boolean animated = false, favoritesEnabled = true, fullScreenOpened = false;

    /**
     * Composited copy from getBitmap, or null when loading failed. It is reused as the picture of
     * the full-screen transition copy.
     */
    public Bitmap bitmap;
    /**
     * Close button of the open full screen. It is added to the content container, not to this
     * layout, and removed on zoom out.
     */
    public RelativeLayout zoomButtonLayout;

    /**
     * The constructor runs initViews, and because fittedWidth is still 0 there, it also fills
     * screenWidth and screenHeight, which ZoomAnimation and the map math read later.
     */
    public ImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        ringWidth = getResources().getInteger(R.integer.image_ring);
        paddingPx = AppUtils.dpToPx(4);
        initViews();
    }

    /**
     * Called with the new square side whenever onSizeChanged finds it differs from the stored
     * imageSize.
     */
    public interface OnImageSizeListener {
        void onImageSizeChanged(int size);
    }

    public static class SizeListenerHolder {
        public OnImageSizeListener sizeListener;
    }

    // region layout handling
    private SizeListenerHolder getListenerWork() {
        // Lazily creating the holder lets a listener be set before the first size change.
        if (sizeListenerHolder != null) {
            return sizeListenerHolder;
        }
        sizeListenerHolder = new SizeListenerHolder();
        return sizeListenerHolder;
    }

    /**
     * Forces a square of the smaller positive side. When the smaller side is 0 or both sides
     * match, the width wins, so 400x0 becomes 400x400 and 0x500 becomes 0x0.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getMeasuredHeight() > getMeasuredWidth() && getMeasuredWidth() > 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        } else if (getMeasuredWidth() > getMeasuredHeight() && getMeasuredHeight() > 0) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        } else {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }

    }

    /**
     * The side is picked by rules different from onMeasure: the smaller side when positive,
     * otherwise the height, so 0x500 gives 500. Listener and resize run only on a change, so
     * repeated layouts at the same size do not notify again.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int new_size;
        if(w > h && h > 0) {
            new_size = h;
        }else if(w < h && w > 0){
            new_size = w;
        }else{
            new_size = h;
        }

        if (new_size != imageSize) {
            imageSize = new_size;
            if (sizeListenerHolder != null && sizeListenerHolder.sizeListener != null) {
                sizeListenerHolder.sizeListener.onImageSizeChanged(imageSize);
            }
            resizeImageViews();
        }
    }

    /**
     * Wraps the superclass state in a Bundle next to three fields. The framework calls this only
     * for a view that has an id.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fullScreenOpened", fullScreenOpened);
        bundle.putInt("backgroundColor", backgroundColor);
        bundle.putBoolean("animated", animated);
        bundle.putParcelable(stateKey, super.onSaveInstanceState());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            // Must be read before resetTaskDispatcher, which uses this flag to reopen the full
            // screen without animation when no tagged copy is found.
            fullScreenOpened = bundle.getBoolean("fullScreenOpened");

            resetTaskDispatcher();

            super.onRestoreInstanceState(bundle.getParcelable(stateKey));
            return;
        }
        super.onRestoreInstanceState(state);
    }
    // endregion

    public void showImage(int type, int animation, int id, long duration) {
        bindImage(type, animation, id, duration);
    }

    /**
     * autoPlay false passes 0, which leaves animated false and takes the static branch, with its
     * zoom button, for types 201 and 301.
     */
    public void showImageAnimated(int type, int animation, int id, boolean autoPlay) {
        bindImage(type, animation, id, autoPlay ? 500L : 0L);
    }

    public final void bindImage(int type, int animation, int id, long duration) {
        // Stored first because getBitmap reads imageId together with appId.
        imageId = id;
        animated = duration > 0;
        bitmap = getBitmap();

        // With id -1 the base view keeps whatever it showed before.
        if (id != -1) baseImageView.setImageBitmap(bitmap);

        // Buttons from an earlier bind are found by their tags and removed, so rebinding does not
        // stack them.
        View oldButton = findViewWithTag("zoom_button");
        if (oldButton != null) removeView(oldButton);
        oldButton = findViewWithTag("favorite_button");
        if (oldButton != null) removeView(oldButton);

        RelativeLayout.LayoutParams baseParams = (RelativeLayout.LayoutParams) baseImageView.getLayoutParams();

        int verticalMargin = AppUtils.dpToPx(1);
        int horizontalMargin = AppUtils.dpToPx(2);

        baseParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);

        boolean night = AppUtils.isNightMode(getContext());

        // Chooses the overlay frame by style, with type 202 and night mode selecting other
        // drawables. Styles 1, 2 and 4 also clear the base background to 0 for type 202. loadImage
        // passes only 1 or 2, and a value outside 1 to 4 keeps the current overlay.
        switch (animation) {
            case 1:
                if (type == 202) baseImageView.setBackgroundColor(0);
                overlayImageView.setBackground(g1.a_2.getDrawable(getContext(), type == 202 ? (night ? 2131231457 : 2131231309) : 2131231457));
                break;
            case 2:
                if (type == 202) baseImageView.setBackgroundColor(0);
                overlayImageView.setBackground(g1.a_2.getDrawable(getContext(), type == 202 ? (night ? 2131231457 : 2131230926) : 2131231491));
                break;
            case 3:
                overlayImageView.setBackground(g1.a_2.getDrawable(getContext(), type == 202 ? (night ? 2131231309 : 2131230930) : 2131231492));
                break;
            case 4:
                if (type == 202) baseImageView.setBackgroundColor(0);
                overlayImageView.setBackground(g1.a_2.getDrawable(getContext(), type == 202 ? (night ? 2131231310 : 2131230928) : 2131231493));
                break;
        }

        baseImageView.setLayoutParams(baseParams);

        if (animated) {
            // Types 214, 303 and 202 get no tap handler and no delayed start here.
            if (type != 214 && type != 303 && type != 202) {
                overlayImageView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Drawable drawable = baseImageView.getDrawable();
                        if (drawable instanceof mb.a_2) {
                            lb.a_2 animatedDrawable = ((mb.a_2) drawable);
                            if (!animatedDrawable.isRunning()) animatedDrawable.start();
                        }
                    }
                });
                // The start is posted with a delay, so it runs after loadImage has set the
                // drawable, which happens once bindImage returns.
                if (duration > 0) startDelayedAnimation(duration);
            }
        } else {
            // Only types 201 and 301 reach full screen, and only when not animated. displayImage
            // passes duration 1, so that path shows no zoom button.
            if (type == 201 || type == 301) {
                overlayImageView.setOnClickListener(new FullScreenClickListener(this));
                if (appId != 3) {
                    // The zoom button of an earlier bind was removed above, so one shows.
                    RelativeLayout zoomButtonLayout = new RelativeLayout(getContext());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    int zoomPad = getContext().getResources().getDimensionPixelSize(R.dimen.padding_small);
                    // This local zoomButtonLayout shadows the field, which holds only the
                    // full-screen close button. The button is added with no rules, so it sits
                    // top-left.
                    zoomButtonLayout.setPadding(zoomPad, zoomPad, (50), 50);
                    zoomButtonLayout.setTag("zoom_button");
                    addView(zoomButtonLayout, layoutParams);
                    ImageView zoomImageView = new ImageView(getContext());
                    Drawable zoomDrawable = g1.a_2.getDrawable(getContext(), 2131231397);
                    zoomImageView.setBackground(zoomDrawable);
                    zoomButtonLayout.addView(zoomImageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    zoomButtonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            toggleFullScreen(true);
                        }
                    });
                }
            }
        }

        if (favoritesEnabled) {
            // The favorite button appears for types 201 and 301 only when the user is signed out
            // or favorites sync is on.
            if ((type == 201 || type == 301) && ((!AppUtils.isSignedIn(getContext())) || SettingsUtils.isFavoritesSyncEnabled(getContext())))
                addFavoriteButton(this, id);
        }
    }

    /**
     * Places a star at the top end of the given layout. Its first drawable follows
     * FavoriteStore.isFavorite for appId and id, and the click handler reads the appId field at
     * click time.
     */
    public final void addFavoriteButton(RelativeLayout relativeLayout, int id) {
        FavoriteStore favoriteStore = new FavoriteStore(getContext());

        RelativeLayout zoomButtonLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        zoomButtonLayout.setPadding((paddingPx * 2), paddingPx, paddingPx, paddingPx);
        zoomButtonLayout.setTag("favorite_button");
        relativeLayout.addView(zoomButtonLayout, layoutParams);
        ImageView zoomImageView = new ImageView(getContext());
        Drawable zoomDrawable = g1.a_2.getDrawable(getContext(), favoriteStore.isFavorite(getContext(), appId, id) ? 2131231271 : 2131231270);
        zoomImageView.setBackground(zoomDrawable);
        zoomButtonLayout.addView(zoomImageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        zoomButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Without the purchased product, a click opens a confirm dialog instead of
                // toggling.
                if (BillingHelper.getInstance(getContext()).isProductPurchased(AppUtils.getAppProductId(getContext()))) {
                    // State is read again on each click, so repeated clicks alternate between add
                    // and remove. The analytics call logs only adds.
                    boolean isFavorite = favoriteStore.isFavorite(getContext(), appId, id);
                    if (isFavorite) {
                        favoriteStore.removeFavorite(appId, id);
                    } else {
                        favoriteStore.addFavorite(appId, id);
                        new AnalyticsTracker().logFavoriteAdded(getContext());
                    }
                    // The new state chooses the drawable that is swapped in between the two
                    // reveals.
                    revealCircularFrom(zoomImageView, !isFavorite);

                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                    confirmDialog.setContent(getResources().getString(R.string.vo_fa_di_t), getResources().getString(R.string.vo_fa_di_m), getResources().getString(R.string.vo_fa_di_n), getResources().getString(R.string.vo_fa_di_y), true);
                    confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override public boolean onNegative() {
                            return false;
                        }

                        @Override public boolean onPositive() {
                            ((BaseActivity) getContext()).finish();
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    nq.c_2.c().l(new ActionEvent(3));
                                }
                            }, 150);
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Collapses the icon in a circle centred on its top-right corner over 300 ms, swaps the
     * drawable, then expands it back over 300 ms. The radius is the diagonal: a 48x48 icon gives
     * (int)67.88 = 67.
     */
    public final void revealCircularFrom(ImageView imageView, boolean increment) {
        int cx = imageView.getWidth();
        int cy = 0;

        int finalRadius = (int) Math.hypot(cx, imageView.getHeight());

        Animator animator;
        animator = ViewAnimationUtils.createCircularReveal(imageView, cx, cy, finalRadius, 0);
        animator.setDuration(300);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // If the button was removed in the meantime, for example by a rebind, the swap and
                // the second reveal are skipped.
                if (imageView.isAttachedToWindow()) {
                    if (increment)
                        imageView.setBackground(g1.a_2.getDrawable(getContext(), 2131231271));
                    else imageView.setBackground(g1.a_2.getDrawable(getContext(), 2131231270));
                    Animator animator;
                    animator = ViewAnimationUtils.createCircularReveal(imageView, cx, cy, 0, finalRadius);
                    animator.setDuration(300);
                    animator.start();
                }
            }
        });
        animator.start();
    }

    public final void toggleFullScreen(boolean anim) {
        // maxDimension restarts at the larger screen side on each toggle, and onScaleChanged
        // rescales it afterwards.
        maxDimension = Math.max(screenWidth, screenHeight);
        orientation = getContext().getResources().getConfiguration().orientation;
        Window window = ((Activity) getContext()).getWindow();
        if (window != null) {

            ViewGroup container = ((ViewGroup) window.getDecorView()).findViewById(android.R.id.content); // main content container

            // The open state is judged by the tagged copy in the content container, not by
            // fullScreenOpened. With anim false the zoom-in branch runs even when the full screen
            // is already open.
            boolean isZoomed = container.findViewWithTag("image_" + imageId) != null;
            if (isZoomed && anim) { // zoom out
                if (zoomButtonLayout != null) container.removeView(zoomButtonLayout); // remove the close button

                container.removeView(fullScreenLayout);
                // Marker and fit sizes are cleared so the next zoom in computes them again.
                pointWidth = 0;
                pointHeight = 0;
                fittedWidth = 0;
                fittedHeight = 0;

                maxDimension = screenWidth;
                fullScreenOpened = false;

                // The hidden copy left by zoom in becomes the shrinking view. It is removed only
                // when the animation ends.
                transitionImageView = container.findViewWithTag("image_" + imageId);
                int[] location = AppUtils.getViewLocation((Activity) getContext(), overlayImageView);

                // Offsets by ringWidth so the copy lands inside the overlay frame.
                float targetX = location[0] + ringWidth;
                float targetY = location[1] + ringWidth;

                if (gestureImageView != null) {
                    gestureImageView.setVisibility(INVISIBLE);
                    container.removeView(gestureImageView);
                }
                transitionImageView.setVisibility(VISIBLE);
                //actual removing view in animation end listener
                ZoomAnimation zoomAnimation = new ZoomAnimation(getContext(), transitionImageView, imageSize, (int) targetX, (int) targetY, 2);
                // Mode 2 runs the zoom backwards, from the full-screen box to the overlay, over
                // 200 ms.
                zoomAnimation.setDuration(200);
                zoomAnimation.setInterpolator(new LinearInterpolator());
                transitionImageView.startAnimation(zoomAnimation);
                zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {
                    }

                    @Override public void onAnimationEnd(Animation animation) {
                        if (transitionImageView != null) container.removeView(transitionImageView);
                        // VisibilityEvent(1, false) follows only once the copy is gone, matching
                        // the (1, true) sent when zooming in.
                        nq.c_2.c().l(new VisibilityEvent(1, false));
                    }

                    @Override public void onAnimationRepeat(Animation animation) {
                    }
                });
            } else { // zoom in
                fullScreenOpened = true;
                nq.c_2.c().l(new VisibilityEvent(1, true));
                // A new copy is built on each zoom in. It starts invisible, and ZoomAnimation's
                // constructor makes it visible after its position, size and bitmap are set.
                transitionImageView = new ImageView(getContext());
                transitionImageView.setVisibility(INVISIBLE);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT); // create params

                container.addView(transitionImageView, params);

                int[] location = AppUtils.getViewLocation((Activity) getContext(), overlayImageView);

                float clickedX = location[0] + ringWidth;
                float clickedY = location[1] + ringWidth;
                transitionImageView.setX(clickedX);
                transitionImageView.setY(clickedY);
                // This tag marks the open full screen, and zoom out and resetTaskDispatcher search
                // for this exact string.
                transitionImageView.setTag("image_" + imageId);
                transitionImageView.setImageBitmap(bitmap);
                transitionImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // set the height and width
                transitionImageView.getLayoutParams().width = (imageSize - (ringWidth * 2));
                // Inset by the ring on both sides: imageSize 300 with ringWidth 10 gives 280,
                // although ZoomAnimation starts from the full imageSize.
                transitionImageView.getLayoutParams().height = (imageSize - (ringWidth * 2));
                transitionImageView.invalidate();

                ZoomAnimation zoomAnimation = new ZoomAnimation(getContext(), transitionImageView, imageSize, (int) clickedX, (int) clickedY, 1);

                // Without anim the duration is 0, so the copy jumps to its end box and the end
                // listener builds the full screen at once.
                if (anim) {
                    zoomAnimation.setInterpolator(new LinearInterpolator());
                    zoomAnimation.setDuration(200);
                } else zoomAnimation.setDuration(0);

                transitionImageView.startAnimation(zoomAnimation);

                // Created before the listener so that zoom out can later remove it through the
                // field.
                fullScreenLayout = new RelativeLayout(getContext());

                zoomAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override public void onAnimationStart(Animation animation) {
                    }

                    @Override public void onAnimationEnd(Animation animation) {

                        // The copy stays in the container, hidden, keeping its tag as the open
                        // marker and serving as the view that zoom out shrinks.
                        transitionImageView.setVisibility(INVISIBLE);
                        // region presentation component
                        gestureImageView = new GestureImageView(getContext());
                        gestureImageView.setAppID(appId);

                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);

                        container.addView(gestureImageView, params);

                        gestureImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        //endregion

                        if (appId != 3) {
                            // Stored in the field so zoom out can remove it from the container.
                            zoomButtonLayout = new RelativeLayout(getContext());
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            zoomButtonLayout.setPadding(paddingPx, paddingPx, (50), 50);
                            container.addView(zoomButtonLayout, layoutParams);
                            ImageView zoomImageView = new ImageView(getContext());
                            Drawable closeDrawable = g1.a_2.getDrawable(getContext(), 2131231398);
                            zoomImageView.setBackground(closeDrawable);
                            zoomButtonLayout.addView(zoomImageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                            new ViewAnimator.TransitionBuilder(zoomImageView).setOptions(new AnimationOptions().setDuration(360).setEasing(AnimationEasing.IN)).build().start();

                            zoomButtonLayout.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {

                                    closeFullScreen();
                                }
                            });
                        }

                        // The map size is taken from the larger dimension of this drawable's
                        // bitmap, minus 1.
                        BitmapDrawable bitmapDrawable = ((BitmapDrawable) g1.a_2.getDrawable(getContext(), 2131231399));

                        int max = Math.max(bitmapDrawable.getBitmap().getWidth(), bitmapDrawable.getBitmap().getHeight());

                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            fittedWidth = (max - 1);
                            // Keeps the screen ratio. A map side of 201 gives fittedWidth 200, and
                            // a 1920x1080 screen gives round(200 x 0.5625) - 1 = 112.
                            fittedHeight = (Math.round(fittedWidth * (((100F / screenWidth) * screenHeight) / 100F)) - 1);
                            pointWidth = fittedWidth;
                            pointHeight = fittedHeight;
                        } else {
                            fittedHeight = max - 1;
                            fittedWidth = (Math.round(fittedHeight * (((100F / screenHeight) * screenWidth) / 100F)) - 1);
                            // In portrait the marker size is stored transposed, taking its width
                            // from fittedHeight. onPositionChanged later overwrites both values.
                            pointWidth = fittedHeight;
                            pointHeight = fittedWidth;
                        }

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        container.addView(fullScreenLayout, layoutParams);

                        new ViewAnimator.TransitionBuilder(fullScreenLayout).setOptions(new AnimationOptions().setDuration(360).setEasing(AnimationEasing.IN)).build().start();

                        // overview map with the marker of the visible area
                        RelativeLayout imageServiceLayout = new RelativeLayout(getContext());
                        // The map frame sits 20 px from the bottom-left and uses the same drawable
                        // whose size set fittedWidth and fittedHeight.
                        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        imageLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
                        imageLayoutParams.bottomMargin = 20;
                        imageLayoutParams.leftMargin = 20;
                        imageServiceLayout.setLayoutParams(imageLayoutParams);
                        imageServiceLayout.setBackground(g1.a_2.getDrawable(getContext(), 2131231399));
                        fullScreenLayout.addView(imageServiceLayout);

                        RelativeLayout imageContainer = new RelativeLayout(getContext());

                        ViewGroup.MarginLayoutParams marginParams;
                        // A square holder of the larger fitted side, offset 1 px from the frame's
                        // top-left.
                        marginParams = new RelativeLayout.LayoutParams(Math.max(fittedWidth, fittedHeight), Math.max(fittedWidth, fittedHeight));
                        marginParams.setMargins((1), (1), 0, 0);

                        imageServiceLayout.addView(imageContainer, marginParams);

                        pointView = new ImageView(getContext());

                        pointView.setBackground(g1.a_2.getDrawable(getContext(), R.drawable.zoom_point_map));

                        marginParams = new RelativeLayout.LayoutParams(fittedWidth, fittedHeight);

                        // Centres the marker along the short axis: fitted sides of 200 and 112
                        // give an offset of 44 px.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                            marginParams.setMargins(0, (fittedWidth - fittedHeight) / 2, 0, 0);
                        else
                            marginParams.setMargins((fittedHeight - fittedWidth) / 2, 0, 0, 0);

                        imageContainer.addView(pointView, marginParams);
                        pointView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        gestureImageView.setImage(imageId, backgroundColor);

                        gestureImageView.setGestureImageViewListener(new GestureImageViewListener() {
                            @Override public void onPositionChanged(float x, float y) {
                                // factor is screenMax / maxDimension. With a screen side of 1920
                                // and maxDimension 5760 at full zoom, the marker is a third of the
                                // fitted size.
                                float factor = 100F / maxDimension * Math.max(screenWidth, screenHeight) / 100F;
                                float parentWidth = factor * fittedWidth;
                                float parentHeight = factor * fittedHeight;

                                pointWidth = parentWidth;
                                pointHeight = parentHeight;

                                float rectX, rectY, topOffset = 0, leftValue = 0;

                                // Both branches compute maxDimension / 2 - x: with x 0 and
                                // maxDimension 1920 this gives 960.
                                if (x > 0) {
                                    rectX = maxDimension / 2F - x;
                                } else {
                                    rectX = maxDimension / 2F + Math.abs(x);
                                }

                                if (y > 0) {
                                    rectY = maxDimension / 2F - y;
                                } else {
                                    rectY = maxDimension / 2F + Math.abs(y);
                                }

                                // Fraction of maxDimension, scaled to the map side: 960 / 1920 =
                                // 0.5, and 0.5 of 200 gives 100 px.
                                float parentXpercent = (100F / maxDimension) * rectX / 100F;
                                float parentYpercent = (100F / maxDimension) * rectY / 100F;

                                float parentXpercentVal = Math.max(fittedWidth, fittedHeight) * parentXpercent;
                                float parentYpercentVal = Math.max(fittedWidth, fittedHeight) * parentYpercent;

                                float pointLeft = parentXpercentVal;
                                float pointTop = parentYpercentVal;

                                // A negative left margin is halved in size, so -40 becomes -20 and
                                // marginRight becomes -10. A negative top instead becomes 0, and
                                // so does marginBottom.
                                if (rectX < 0) {
                                    pointLeft += Math.abs(pointLeft / 2);
                                    leftValue = (pointLeft / 2);
                                }

                                if (rectY < 0) {
                                    pointTop += Math.abs(pointTop);
                                    topOffset = (pointTop / 2);
                                }

                                // These keys must match the ones PointUpdateHandler reads. Nothing
                                // is sent while no dispatcher exists.
                                if (taskDispatcher != null) {
                                    Bundle bundle = new Bundle();

                                    bundle.putFloat("pointW", pointWidth);
                                    bundle.putFloat("pointH", pointHeight);

                                    bundle.putFloat("marginLeft", pointLeft);
                                    bundle.putFloat("marginTop", pointTop);

                                    bundle.putFloat("marginRight", leftValue);
                                    bundle.putFloat("marginBottom", topOffset);

                                    Message message = new Message();
                                    message.setData(bundle);

                                    taskDispatcher.sendMessage(message);
                                }
                            }

                            @Override public void onCloseRequested() {
                                closeFullScreen();
                            }

                            @Override public void onScaleChanged(float scale) {
                                // The ratio scale / maxScale: with maxScale 3 and a screen side of
                                // 1920, scale 1 gives maxDimension 1920 and scale 3 gives 5760.
                                float scaleVal = 100F / gestureImageView.getMaxScale() * scale; // Percentage target value

                                scaleVal /= 100F; // Percentage relating to initial value

                                float productValue = Math.max(screenWidth, screenHeight) * 3F;

                                maxDimension = productValue * scaleVal;
                            }

                            @Override public void onBoundsChanged(float actualRoundedWidth, float actualRoundedHeight) {
                            }
                        });
                    }

                    @Override public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }

    /**
     * Inner class, so it reads the viewer's screenWidth and screenHeight. Each frame it sets the
     * target's layout size and its x and y.
     */
    public class ZoomAnimation extends Animation {
        public ImageView target;
        public float startSize, targetSize;
        public float startX, startY;
        public int mode;
        public int orientation;
        public float actionBarHeight;

        public ZoomAnimation(Context context, ImageView view, int size, int x, int y, int type) {
            super();
            target = view;
            startSize = size;
            mode = type;
            startX = x;
            startY = y;
            orientation = context.getResources().getConfiguration().orientation;
            // This is the status bar height from getActionBarHeight, taken off the available
            // height and off startY.
            actionBarHeight = getActionBarHeight();
            // Portrait end size: a 1080x1920 screen with a 60 px bar gives (1920 - 60) x 0.62 =
            // 1153.2 px.
            targetSize = (screenHeight - actionBarHeight) * .62f;
            startY -= actionBarHeight;
            // Shows the invisible copy made on zoom in.
            if (target.getVisibility() == INVISIBLE) target.setVisibility(VISIBLE);
        }

        // mode 1 zooms in, any other value zooms out
        @Override public void applyTransformation(float interpolatedTime, Transformation t) {

            // Mode 1 moves linearly from the start box to the end box. Other modes trace the same
            // path backwards, so at interpolatedTime 0 they sit in the full-screen box.
            float newSize = 0, newX = 0, newY = 0;

            if (mode == 1) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape ends at size screenWidth, with x 0 and y -(screenWidth -
                    // targetSize) / 2.
                    newSize = startSize + ((screenWidth - startSize) * interpolatedTime);
                    newX = startX * (1 - interpolatedTime);
                    newY = startY - ((((screenWidth - targetSize) / 2) + startY) * interpolatedTime);
                } else {
                    newSize = startSize + (targetSize - startSize) * interpolatedTime;
                    // Portrait ends at targetSize, with y 0 and x (screenWidth - targetSize) / 2.
                    // The example above gives -36.6, centring the wider box.
                    newX = startX - ((((targetSize - screenWidth) / 2) + startX) * interpolatedTime);
                    newY = startY * (1 - interpolatedTime);
                }
            } else {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    newSize = screenWidth - (screenWidth - startSize) * interpolatedTime;
                    newX = startX * interpolatedTime;
                    newY = startY - ((startY + ((screenWidth - targetSize) / 2)) - ((startY + ((screenWidth - targetSize) / 2)) * interpolatedTime));
                } else {
                    newSize = targetSize - (targetSize - startSize) * interpolatedTime;
                    newX = startX - ((startX + ((targetSize - screenWidth) / 2)) - ((startX + ((targetSize - screenWidth) / 2)) * interpolatedTime));
                    newY = startY * interpolatedTime;
                }
            }

            // The cast holds only while the target sits in the content container, whose children
            // get FrameLayout params.
            FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) target.getLayoutParams());
            target.getLayoutParams().width = (int) newSize;
            target.getLayoutParams().height = (int) newSize;
            target.setLayoutParams(layoutParams);
            target.setX(newX);
            target.setY(newY);
        }
    }

    // region measuring
    public final void measureScreen() {
        // Outside an Activity the screen sizes stay 0.
        if (getContext() instanceof Activity) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }
    }

    /**
     * Duration 1 makes bindImage treat the image as animated and makes loadImage try the animated
     * drawable.
     */
    public void displayImage(boolean allowFav, int appName, int type, int id) {
        favoritesEnabled = allowFav;
        appId = appName;
        loadImage(type, id, 1);
    }

    public void displayImageWithDuration(boolean allowFav, int appName, int type, int id, long duration) {
        favoritesEnabled = allowFav;
        appId = appName;
        loadImage(type, id, duration);
    }

    public void displayImageWithAnimation(boolean allowFav, int appName, int type, int id, boolean autoPlay) {
        favoritesEnabled = allowFav;
        appId = appName;
        // With autoPlay, types 201 and 301 start after 1 ms and other types after 500 ms. Without
        // it, duration 0 takes the static path.
        int duration = type == 201 || type == 301 ? 1 : 500;
        loadImage(type, id, autoPlay ? duration : 0);
    }

    // Binds the frame, then shows the animated image when it has frames or the static bitmap otherwise
    public final void loadImage(int type, int id, long duration) {
        resetTaskDispatcher();

        // Types 202, 214 and 303 get overlay style 2 and are also the types bindImage leaves
        // without tap-to-play.
        boolean animateOnDemand = (type == 202 || type == 214 || type == 303);

        bindImage(type, animateOnDemand ? 2 : 1, id, duration);

        if (id != -1) {
            String path = FileCleaner.getImagePath(getContext(), appId, id);

            // appId 3 and duration 0 both keep the static bitmap.
            if (duration > 0 && appId != 3) {
                lb.a_2 animatedDrawable = mb.a_2.m(path);
                animatedDrawable.k(3);
                baseImageView.setImageDrawable(animatedDrawable);
                nb.b_2 frameInfo = (nb.b_2) animatedDrawable.f();
                // Below 2, the loaded drawable is dropped and the bitmap made by getBitmap is
                // shown instead.
                if (frameInfo.u() < 2) {
                    baseImageView.setImageDrawable(null);
                    baseImageView.setImageBitmap(bitmap);
                }
            } else {
                baseImageView.setImageBitmap(bitmap);
            }
        }
    }

    public final void resetTaskDispatcher() {
        taskDispatcher = new ImageTaskDispatcher();
        // PointUpdateHandler applies each position message to pointView.
        taskDispatcher.setCallback(new PointUpdateHandler(this));
        // A new dispatcher replaces the old one, so messages sent to the previous instance no
        // longer reach it. A full screen that is still shown is not opened a second time.
        if (fullScreenOpened && getRootView().findViewWithTag("image_" + imageId) == null) toggleFullScreen(false);
    }

    /**
     * Same as a toggle with animation: it closes only when the tagged copy is present, and
     * otherwise it opens.
     */
    public void closeFullScreen() {
        toggleFullScreen(true);
    }

    public boolean isFullScreenOpened() {
        return fullScreenOpened;
    }

    /**
     * Returns the system status bar height, or 0 when full_screen_app is true or the resource is
     * missing.
     */
    public int getActionBarHeight() {
        if (getResources().getBoolean(R.bool.full_screen_app)) return 0;  // fullScreen
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) return getResources().getDimensionPixelSize(resId);
        return 0;
    }

    /**
     * Returns null until loadImage has installed an animated drawable.
     */
    public mb.a_2 getAnimationDrawable() {
        if (baseImageView.getDrawable() instanceof mb.a_2)
            return ((mb.a_2) baseImageView.getDrawable());
        else return null;
    }
    // endregion

    // region setup
    public final void initViews() {
        // Forced to LTR, so ALIGN_PARENT_END in addFavoriteButton resolves to the right edge.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // fittedWidth is 0 at construction, so this measures the screen once.
        if (fittedWidth <= 0) measureScreen();
        // The guard keeps repeated calls from adding the pair twice. The overlay is added second,
        // so it draws on top and receives clicks.
        if (overlayImageView == null || baseImageView == null) {
            baseImageView = new ImageView(getContext());
            overlayImageView = new ImageView(getContext());

            addView(baseImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(overlayImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            baseImageView.setBackgroundColor(backgroundColor);

            RelativeLayout.LayoutParams baseParams = (RelativeLayout.LayoutParams) baseImageView.getLayoutParams();
            overlayImageView.setBackground(g1.a_2.getDrawable(getContext(), 2131231457));
        }
    }

    /**
     * Sizes both stacked views to the square side. onSizeChanged calls it only when the side
     * changes.
     */
    public final void resizeImageViews() {

        if (baseImageView != null) {
            RelativeLayout.LayoutParams baseParams = (RelativeLayout.LayoutParams) baseImageView.getLayoutParams();
            baseParams.width = baseParams.height = imageSize;
            baseImageView.setLayoutParams(baseParams);
            baseImageView.invalidate();
        }

        if (overlayImageView != null) {
            RelativeLayout.LayoutParams overlayParams = (RelativeLayout.LayoutParams) overlayImageView.getLayoutParams();
            overlayParams.width = overlayParams.height = imageSize;
            overlayImageView.setLayoutParams(overlayParams);
            overlayImageView.invalidate();
        }
    }

    /**
     * Draws the loaded image over a same-size bitmap filled with backgroundColor, so transparent
     * pixels show that color. Returns null when nothing loads or on any Exception or
     * OutOfMemoryError.
     */
    private Bitmap getBitmap() {
        try {
            // Reads the appId and imageId fields, which is why bindImage sets imageId before
            // calling this.
            Bitmap bitmap = FileCleaner.getImageBitmap(getContext(), appId, imageId);
            if (bitmap != null) {
                Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmapMutable = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmapConfig);
                bitmapMutable.eraseColor(backgroundColor);
                bitmapMutable = bitmapMutable.copy(bitmapConfig, true);
                Bitmap bitmapTemp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                bitmapTemp = bitmapTemp.copy(bitmapConfig, true);
                Bitmap combinedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmapTemp.getConfig());
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Canvas canvas = new Canvas(combinedBitmap);
                canvas.drawBitmap(bitmapMutable, new Matrix(), paint);
                canvas.drawBitmap(bitmapTemp, 0, 0, paint);
                return combinedBitmap;
            }
        } catch (OutOfMemoryError | Exception ignored) {
        }
        return null;
    }
    // endregion

    // region getters
    public int getImageSize() {
        return imageSize;
    }
    // endregion

    // region public api
    public void startDelayedAnimation(long duration) {
        // The Handler uses the calling thread's looper. The drawable is checked when the runnable
        // fires, so a drawable set after posting is the one that starts.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                Drawable drawable = baseImageView.getDrawable();
                if (drawable instanceof mb.a_2) {
                    lb.a_2 animatedDrawable = (mb.a_2) drawable;
                    if (!animatedDrawable.isRunning()) animatedDrawable.start();
                }
            }
        }, duration);
    }

    /**
     * Treats resId as an image id of app 1 and loads it with duration 1.
     */
    public void setImageResource(int resId) {
        appId = 1;
        loadImage(1, resId, 1);
    }

    public void setOnImageSizeChanged(OnImageSizeListener listener) {
        getListenerWork().sizeListener = listener;
    }

    /**
     * Reaches only a drawable already installed. Called before loadImage, or with a null callback,
     * it does nothing.
     */
    public void setAnimationListener(i3.b_2 callback) {
        Drawable drawable = baseImageView.getDrawable();
        if (drawable instanceof mb.a_2 && callback != null)
            ((mb.a_2) drawable).j(callback);
    }
    // endregion

    // region internal helper classes
    // Fires onDebouncedClick when a click follows the previous one within intervalMs
    public abstract class ThrottledClickListener implements View.OnClickListener {
        /**
         * Maximum gap in ms between two clicks for the second one to fire.
         */
        public long intervalMs = 200;
        public long lastClickTime = 0;

        public abstract void onDebouncedClick();

        @Override public void onClick(View view) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < intervalMs) {
                onDebouncedClick();
            }
            // Updated on every click, so clicks at 0, 150 and 300 ms fire on both the second and
            // the third.
            lastClickTime = SystemClock.elapsedRealtime();
        }
    }
    // endregion

}
