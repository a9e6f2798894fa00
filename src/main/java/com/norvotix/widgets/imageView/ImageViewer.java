/*
 * Shows a stored image as a square widget, painted over a background colour with an icon layer on
 * top, and can open it in a full-screen zoom view with a small position map. A caller picks the
 * image through showImageForApp, showImageForAppWithDuration, showImageForAppAnimated or
 * setImageResource. Each sets appId and calls loadImage, which rebuilds messageHandler, runs
 * setupImage (bitmap, icon, buttons, delayed start) and then sets the picture's drawable.
 * transitionFullScreen opens or closes full screen. It animates a copy of cachedBitmap inside the
 * activity's content view with ImageTransitionAnimation, then swaps in a GestureImageView whose
 * offset and scale callbacks move the map marker through messageHandler. Sizes come from shared
 * fields: screenWidth and screenHeight from readScreenMetrics, and imageSize from onSizeChanged.
 */
package com.norvotix.widgets.imageView;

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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import b.y.a.a.b_2;

import com.norvotix.italian.R;

import app.core.activities.BaseActivity;
import app.core.animation.effects.AnimationDirection;
import app.core.animation.effects.BaseAnimator;
import app.core.animation.effects.EntranceAnimator;
import app.core.animation.effects.ViewAnimation;
import app.core.events.NavigationEvent;
import app.core.features.content.storage.favorites.FavoritesManager;
import app.core.features.screens.common.events.FullScreenEvent;
import app.core.ui.widgets.gesture.GestureImageView;
import app.core.ui.widgets.gesture.GestureImageViewListener;
import app.core.utils.CommonUtils;
import app.core.utils.FeatureUtils;
import app.core.utils.ImageStorage;
import app.core.utils.MessageHandler;
import app.core.utils.data.DataProvider;
import app.core.utils.dialogs.InfoDialog;

/**
 * A RelativeLayout holding two stacked children, imageView and iconView. The full-screen views are
 * added to the activity's content view, not to this layout.
 */
public class ImageViewer extends RelativeLayout {

    /**
     * Read from an integer resource. It is added to iconView's on-screen position to get the
     * copy's start point, and twice subtracted from imageSize to get the copy's first size.
     */
    public int
            ringWidth;
    /**
     * overlayLayout is created on every opening and holds the position map; controlLayout holds
     * the close button and is only created when appId is not 3. Both are removed from the content
     * view on closing.
     */
    public RelativeLayout overlayLayout, controlLayout;
    /**
     * imageView shows the picture and iconView is drawn over it. transitionImage is the copy moved
     * between layout and full screen. pointView is the marker inside the position map.
     */
    public ImageView
            iconView,
            transitionImage,
            pointView,
            imageView;
    /**
     * animated is set by setupImage whenever the duration is above zero. fullScreenOpened stays
     * true from the start of opening until closing begins, and it is the only flag restored by
     * onRestoreInstanceState.
     */
    public boolean
            animated,
            fullScreenOpened;
    /**
     * backgroundColor fills the bitmap behind transparent pixels and the picture's padding.
     * imageId -1 means no image. imageSize is the square side taken from onSizeChanged.
     * scaledWidth and scaledHeight are the map marker's base size and are reset to 0 on closing.
     * appId defaults to 2.
     */
    public int
            backgroundColor = getResources().getColor(R.color.image_viewer_background), imageId,
            imageSize,
            padding,
            screenWidth, screenHeight,
            scaledWidth, scaledHeight,
            appId,
            orientation;
    /**
     * pointWidth and pointHeight are the marker size after zoom. frameSize is the side of the
     * zoomed frame that offsets are measured against; it starts as the longer screen side.
     */
    public float
            pointWidth,
            pointHeight,
            frameSize;
    /**
     * The composite from getBitmap, or null when loading failed. The full-screen copy reuses it.
     */
    public Bitmap cachedBitmap;
    /**
     * Replaced by every initMessageHandler call. It carries marker size and margins from
     * onOffsetChanged to pointView.
     */
    public MessageHandler messageHandler;
    /**
     * Created only when the opening animation ends, and removed again on closing.
     */
    public GestureImageView gestureView;

    /**
     * The only constructor takes attributes, so the view is made by inflation. initViews runs
     * last, and because scaledWidth is still 0 it reads the screen size first.
     */
    public ImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        this.appId = 2;
        this.orientation = 0;
        this.frameSize = 0;
        this.pointWidth = 0;
        this.pointHeight = 0;
        this.animated = false;
        this.imageId = -1;
        this.ringWidth = getResources().getInteger(R.integer.image_ring);
        // 4 dp, applied inside imageView and as the small padding around the buttons.
        this.padding = CommonUtils.dpToPx(4);
        this.imageSize = 0;
        this.fullScreenOpened = false;

        initViews();
    }

    // Moves and resizes the copied image between its place in the layout and full screen.
    public class ImageTransitionAnimation extends Animation {

        /**
         * Mode 1 grows the view from the layout slot to full screen; any other value runs the same
         * path backwards. orientation is captured once, when the animation is built.
         */
        public int mode;
        public float
                startSize,
                endSize,
                startX,
                startY,
                actionBarHeight;
        public int orientation;
        public ImageView view;

        /**
         * endSize is the full-screen square side: screen height minus getActionBarHeight. For
         * example, 1920 - 72 gives 1848. startY is lowered by the same 72 so both positions use
         * one origin.
         */
        public ImageTransitionAnimation(Context context, ImageView view, int startSize, int startX, int startY, int mode) {
            this.view = view;

            this.startSize = startSize;
            this.mode = mode;
            this.startX = startX;
            this.startY = startY;

            orientation = context.getResources().getConfiguration().orientation;
            actionBarHeight = getActionBarHeight();

            endSize = screenHeight - actionBarHeight;
            this.startY = this.startY - actionBarHeight;

            // The opening path creates the copy as INVISIBLE, so it is shown here before the first
            // frame.
            if (view.getVisibility() == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            if (mode == 1) {
                // Landscape swaps the axes. The size grows to screenWidth (the long side), x goes
                // to 0, and y goes to -(screenWidth - endSize) / 2. For 1920 by 1080 with a 72
                // bar, endSize is 1008 and y ends at -456.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    float newX = startX * (1 - interpolatedTime);
                    float newY = startY - (((screenWidth - endSize) / 2) + startY) * interpolatedTime;
                    float newSize = startSize + ((screenWidth - startSize) * interpolatedTime);

                    // The cast throws if the copy's parameters are not FrameLayout.LayoutParams.
                    // Width and height are written into that same object, and setLayoutParams then
                    // asks for a new layout.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                    view.getLayoutParams().width = (int) newSize;
                    view.getLayoutParams().height = (int) newSize;

                    view.setLayoutParams(params);
                    view.setX(newX);
                    view.setY(newY);

                    String log = newSize + " " + newX + " " + newY + " " + interpolatedTime;
                } else {
                    float newX = startX - (((endSize - screenWidth) / 2) + startX) * interpolatedTime;
                    float newY = startY * (1 - interpolatedTime);
                    float newSize = startSize + ((endSize - startSize) * interpolatedTime);

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                    view.getLayoutParams().width = (int) newSize;
                    view.getLayoutParams().height = (int) newSize;

                    view.setLayoutParams(params);
                    view.setX(newX);
                    view.setY(newY);

                    String log = newSize + " " + newX + " " + newY + " " + interpolatedTime;
                }
            } else {
                // Mode 2 is the exact reverse of mode 1. At t = 0 each formula gives mode 1's end
                // values, and at t = 1 it gives startX, startY and startSize.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    float newX = startX * interpolatedTime;
                    float newY = startY - (((screenWidth - endSize) / 2) + startY) + (((screenWidth - endSize) / 2) + startY) * interpolatedTime;
                    float newSize = screenWidth - ((screenWidth - startSize) * interpolatedTime);

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                    view.getLayoutParams().width = (int) newSize;
                    view.getLayoutParams().height = (int) newSize;

                    view.setLayoutParams(params);
                    view.setX(newX);
                    view.setY(newY);

                    String log = newSize + " " + newX + " " + newY + " " + interpolatedTime;
                } else {
                    // Rearranged, x = -D + (startX + D) * t with D = (endSize - screenWidth) / 2,
                    // so it moves from -D back to startX.
                    float newX = (startX + (endSize - screenWidth) / 2) * interpolatedTime + (startX - (startX + (endSize - screenWidth) / 2));
                    float newY = startY * interpolatedTime;
                    float newSize = endSize - ((endSize - startSize) * interpolatedTime);

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                    view.getLayoutParams().width = (int) newSize;
                    view.getLayoutParams().height = (int) newSize;

                    view.setLayoutParams(params);
                    view.setX(newX);
                    view.setY(newY);

                    String log = newSize + " " + newX + " " + newY + " " + interpolatedTime;
                }
            }
        }
    }

    /**
     * Loads the image for appId and imageId and draws it over a same-sized bitmap filled with
     * backgroundColor, so transparent pixels show that colour. Returns null when the load gives
     * null, memory runs out or any exception is thrown.
     */
    private Bitmap getBitmap() {
        try {
            Bitmap bitmap = ImageStorage.loadBitmap(getContext(), this.appId, this.imageId);
            Bitmap.Config config = Bitmap.Config.ARGB_8888;

            if (bitmap != null) {
                Bitmap background = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
                background.eraseColor(this.backgroundColor);

                Bitmap backgroundCopy = background.copy(config, true);
                // Scaling to the original size and copying gives a mutable ARGB_8888 version of
                // the loaded bitmap.
                Bitmap bitmapCopy = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false).copy(config, true);
                Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmapCopy.getConfig());
                Paint paint = new Paint();
                paint.setAntiAlias(true);

                Canvas c = new Canvas(newBitmap);
                // The background is drawn first so the image covers it; reversing the order would
                // hide the image.
                c.drawBitmap(backgroundCopy, new Matrix(), paint);
                c.drawBitmap(bitmapCopy, 0, 0, paint);

                return newBitmap;
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Adds a tagged wrapper at the top-end corner of parent, with 50 px of padding on its left and
     * bottom to widen the touch area. The tag lets setupImage remove it on the next call. A click
     * toggles the favourite when the account has access. Otherwise it shows a dialog whose confirm
     * finishes the activity and, 150 ms later, passes NavigationEvent(3) to k.b.a.c_2.c().m.
     */
    public final void addFavoriteButton(RelativeLayout parent, final int imageId) {
        final FavoritesManager favorites = new FavoritesManager(getContext());

        final RelativeLayout
                parentLayout = new RelativeLayout(getContext());

        RelativeLayout.LayoutParams
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);

        parentLayout.setPadding(50, padding, padding, 50);
        parentLayout.setTag("favorite_button");
        parent.addView(parentLayout, params);

        final ImageView icon = new ImageView(getContext());
        // The first drawable id marks a favourite and the second a non-favourite; animateCheckIcon
        // swaps between the same pair.
        icon.setBackground(b.i.f.a_2.f(getContext(), favorites.isFavorite(getContext(), appId, imageId) ? 2131231713 : 2131231714));

        parentLayout.addView(icon, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataProvider.getInstance(getContext()).hasAccess(CommonUtils.getAccountId(getContext()))) {
                    // The state is read again on each click, so changes made elsewhere since the
                    // button was built are honoured.
                    boolean active = favorites.isFavorite(getContext(), appId, imageId);

                    if (active) {
                        favorites.removeFavorite(appId, imageId);
                    } else {
                        favorites.addFavorite(appId, imageId);
                    }

                    // Passes the new state, the opposite of the one just read, so the icon shows
                    // the result of the toggle.
                    animateCheckIcon(icon, !active);
                } else {
                    InfoDialog dialog = new InfoDialog(getContext());
                    dialog.show(getResources().getString(R.string.vo_fa_di_t), getResources().getString(R.string.vo_fa_di_m), getResources().getString(R.string.vo_fa_di_n), getResources().getString(R.string.vo_fa_di_y), false);
                    dialog.setListener(new InfoDialog.DialogListener() {
                        @Override
                        public boolean onCancel() {
                            return false;
                        }

                        @Override
                        public boolean onConfirm() {
                            // Needs the context to be a BaseActivity, or the cast throws.
                            BaseActivity mActivity = (BaseActivity) getContext();
                            mActivity.finish();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    k.b.a.c_2.c().m(new NavigationEvent(3));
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
     * The appID given here goes straight to setupImage's icon choice, and appId is left unchanged.
     */
    public void setImageWithDuration(int mode, int appID, int imageId, long duration) {
        setupImage(mode, appID, imageId, duration);
    }

    public void setImageAnimated(int mode, int appID, int imageId, boolean animate) {
        // animate true gives a 500 ms start delay; false gives 0, which leaves animated false.
        setupImage(mode, appID, imageId, (animate ? 500 : 0));
    }

    /**
     * Steps run in order. The bitmap is cached first because both imageView and a later
     * full-screen copy use it. Buttons from the previous call are removed so they don't pile up.
     * The icon is picked from appID, and click handling and buttons are then set up by mode and
     * animated. When called from loadImage, appID holds the screen mode, 1 or 2.
     */
    public final void setupImage(int mode, int appID, int imageId, long duration) {
        this.imageId = imageId;
        this.animated = duration > 0;
        this.cachedBitmap = getBitmap();

        // With imageId -1, cachedBitmap is null and the view keeps its previous content.
        if (imageId != -1) {
            imageView.setImageBitmap(cachedBitmap);
        }

        View oldButton = findViewWithTag("full_screen_button");
        if (oldButton != null) {
            removeView(oldButton);
        }
        oldButton = findViewWithTag("favorite_button");
        if (oldButton != null) {
            removeView(oldButton);
        }

        // Only values 1 to 4 change the icon; any other value keeps the current one.
        switch (appID) {
            case 1:
                iconView.setBackground(b.i.f.a_2.f(getContext(), R.drawable.ic_picture_transparent));
                break;
            case 2:
                iconView.setBackground(b.i.f.a_2.f(getContext(), R.drawable.ic_picture_black));
                break;
            case 3:
                iconView.setBackground(b.i.f.a_2.f(getContext(), 2131231883));
                break;
            case 4:
                iconView.setBackground(b.i.f.a_2.f(getContext(), R.drawable.ic_picture_without_marks_black));
                break;
        }

        // Fades the icon in over 500 ms for values 3 and 4.
        if (appID == 3 || appID == 4) {
            Animation animation = new AlphaAnimation(0, 1);
            animation.scaleCurrentDuration(500);
            animation.setDuration(500);
            iconView.startAnimation(animation);
        }

        if (animated) {
            // Modes 214, 303 and 202 get neither the click handler nor the scheduled start.
            if (!(mode == 214 || mode == 303 || mode == 202)) {
                iconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Drawable image = imageView.getDrawable();

                        // The click only acts on a drawable of type d.g.a.a.b.a_2, and calls k()
                        // when g() returns false.
                        if (image instanceof d.g.a.a.b.a_2) {
                            d.g.a.a.a_2 mImage = (d.g.a.a.b.a_2) image;

                            if (!mImage.g()) {
                                mImage.k();
                            }
                        }
                    }
                });

                if (duration > 0) {
                    startAnimationAfter(duration);
                }
            }
        } else {
            // Without animation, only modes 201 and 301 get full-screen entry: a double click on
            // the icon, plus a separate button.
            if (mode == 201 || mode == 301) {
                iconView.setOnClickListener(new DoubleClickListener() {
                    @Override
                    public void onDoubleClick() {
                        // Checks the field appId, not the appID parameter, so the two can
                        // disagree.
                        if (appId != 3) {
                            transitionFullScreen(true);
                        }
                    }
                });

                if (appId != 3) {
                    RelativeLayout
                            parent = new RelativeLayout(getContext());

                    RelativeLayout.LayoutParams
                            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // No alignment rule is set, so the button sits at this view's top-left, with
                    // 50 px extra on its right and bottom.
                    parent.setPadding(padding, padding, 50, 50);
                    parent.setTag("full_screen_button");
                    addView(parent, params);

                    ImageView icon = new ImageView(getContext());
                    icon.setBackground(b.i.f.a_2.f(getContext(), 2131232255));

                    parent.addView(icon, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    parent.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            transitionFullScreen(true);
                        }
                    });
                }
            }
        }

        // Each call replaces the favourite button added by the previous one.
        if ((mode == 201 || mode == 301) && FeatureUtils.isFavoritesEnabled(getContext())) {
            // The favourite button is added to this view itself.
            addFavoriteButton(this, imageId);
        }
    }

    /**
     * Plays two 300 ms circular reveals centred on the icon's top-right corner (x = width, y = 0).
     * The first shrinks from the diagonal radius to 0, the icon is swapped at its end, and the
     * second grows back. A 48 by 48 icon gives an end radius of 67.
     */
    public final void animateCheckIcon(final ImageView icon, final boolean fav) {
        int x = icon.getWidth();
        int y = 0;
        int startRadius = 0;
        int endRadius = (int) Math.hypot(x, icon.getHeight());

        Animator anim = ViewAnimationUtils.createCircularReveal(icon, x, y, endRadius, startRadius);
        anim.setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // fav is the new state, so the icon swaps to the favourite drawable only when the
                // image was just added.
                if (fav) {
                    icon.setBackground(b.i.f.a_2.f(getContext(), 2131231713));
                } else {
                    icon.setBackground(b.i.f.a_2.f(getContext(), 2131231714));
                }

                Animator anim = ViewAnimationUtils.createCircularReveal(icon, x, y, startRadius, endRadius);
                anim.setDuration(300);
                anim.start();
            }
        });
        anim.start();
    }

    /**
     * The close button and the gesture view's close callback call this. It closes only if a copy
     * tagged for imageId is in the content view; otherwise the same call opens full screen.
     */
    public void exitFullScreen() {
        transitionFullScreen(true);
    }

    /**
     * Only an Activity context gives a window manager. Otherwise screenWidth and screenHeight stay
     * at 0, which makes the landscape and portrait size formulas divide by zero.
     */
    public final void readScreenMetrics() {
        if (getContext() instanceof Activity) {
            DisplayMetrics mMetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

            screenWidth = mMetrics.widthPixels;
            screenHeight = mMetrics.heightPixels;
        }
    }

    /**
     * Builds a new handler whose callback casts the six floats to int and applies them as
     * pointView's size and margins. pointView may still be null before full screen first opens.
     */
    public final void initMessageHandler() {
        messageHandler = new MessageHandler();
        messageHandler.setCallback(new MessageHandler.Callback() {
            @Override
            public boolean onMessage(Message msg) {
                int mParentW = (int) msg.getData().getFloat("pointW");
                int mParentH = (int) msg.getData().getFloat("pointH");
                int mMargLeft = (int) msg.getData().getFloat("marginLeft");
                int mMargTop = (int) msg.getData().getFloat("marginTop");
                int mMargRight = (int) msg.getData().getFloat("marginRight");
                int mMargBottom = (int) msg.getData().getFloat("marginBottom");

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mParentW, mParentH);
                params.setMargins(mMargLeft, mMargTop, mMargRight, mMargBottom);

                if (pointView != null) {
                    pointView.setLayoutParams(params);
                }

                return false;
            }
        });

        // After a restore, fullScreenOpened may be true while no copy is attached. Opening again
        // with no animation rebuilds the full-screen views at once.
        if (fullScreenOpened && (transitionImage == null || transitionImage.getParent() == null)) {
            transitionFullScreen(false);
        }
    }

    /**
     * scaledWidth is 0 at construction and after closing, so the screen size is read again then.
     * Children are created only once; iconView is added second, so it draws over imageView. -1 is
     * MATCH_PARENT.
     */
    public final void initViews() {
        if (this.scaledWidth <= 0) {
            readScreenMetrics();
        }

        if (iconView == null || imageView == null) {
            imageView = new ImageView(getContext());
            iconView = new ImageView(getContext());

            addView(imageView, -1, -1);
            addView(iconView, -1, -1);

            imageView.setBackgroundColor(this.backgroundColor);
            imageView.setPadding(this.padding, this.padding, this.padding, this.padding);
            iconView.setBackground(b.i.f.a_2.f(getContext(), R.drawable.ic_picture_transparent));
        }
    }

    /**
     * Sizes both children to the imageSize square. The casts hold because both were added to this
     * RelativeLayout.
     */
    public final void updateLayoutSize() {
        String log = getMeasuredWidth() + " " + getMeasuredHeight() + " " + this.imageSize;

        if (imageView != null) {
            LayoutParams params = (LayoutParams) imageView.getLayoutParams();
            params.width = this.imageSize;
            params.height = this.imageSize;

            imageView.setLayoutParams(params);
            imageView.setPadding(this.padding, this.padding, this.padding, this.padding);
            imageView.invalidate();
        }

        if (iconView != null) {
            LayoutParams params = (LayoutParams) iconView.getLayoutParams();
            params.width = this.imageSize;
            params.height = this.imageSize;

            iconView.setLayoutParams(params);
            iconView.invalidate();

            log = "imageSize: " + this.imageSize + " " + iconView.getMeasuredWidth() + " " + iconView.getMeasuredHeight();
        }
    }

    // Closes the full-screen zoom view if it is shown (and animated is set), otherwise opens it.
    public final void transitionFullScreen(final boolean animated) {
        // frameSize starts as the longer screen side, the unzoomed frame; onScaleChanged grows it
        // later.
        frameSize = Math.max(screenWidth, screenHeight);
        orientation = getContext().getResources().getConfiguration().orientation;

        // The cast requires an Activity context.
        Window window = ((Activity) getContext()).getWindow();
        if (window != null) {
            final ViewGroup contentView = window.getDecorView().findViewById(android.R.id.content);

            // Closing only happens when the tagged copy exists and animated is true. Otherwise the
            // opening branch runs.
            if (contentView.findViewWithTag("image_" + imageId) != null && animated) {
                if (controlLayout != null) {
                    contentView.removeView(controlLayout);
                }
                contentView.removeView(overlayLayout);

                // Resets the zoom state. A scaledWidth of 0 makes the next initViews read the
                // screen size again.
                pointWidth = 0;
                pointHeight = 0;
                scaledWidth = 0;
                scaledHeight = 0;
                frameSize = screenWidth;

                fullScreenOpened = false;
                // Takes the copy from the content view by its tag rather than from the field.
                transitionImage = contentView.findViewWithTag("image_" + imageId);

                // The return target is iconView's current position on screen, inset by ringWidth.
                int[] loc = CommonUtils.getViewLocation((Activity) getContext(), iconView);
                int locX = loc[0] + ringWidth;
                int locY = loc[1] + ringWidth;

                if (gestureView != null) {
                    gestureView.setVisibility(INVISIBLE);
                    contentView.removeView(gestureView);
                }

                // The copy was hidden when opening finished; it is shown again so it can shrink
                // back.
                transitionImage.setVisibility(View.VISIBLE);

                Animation animation = new ImageTransitionAnimation(getContext(), transitionImage, this.imageSize, locX, locY, 2);
                animation.setDuration(200);
                animation.setInterpolator(new LinearInterpolator());
                transitionImage.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The copy is removed only after the reverse animation, then
                        // FullScreenEvent(1, false) is passed to k.b.a.c_2.c().m.
                        if (transitionImage != null) {
                            contentView.removeView(transitionImage);
                        }

                        k.b.a.c_2.c().m(new FullScreenEvent(1, false));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } else {
                // The flag is set before any view is built, so a state save during the animation
                // already records full screen as open.
                fullScreenOpened = true;
                k.b.a.c_2.c().m(new FullScreenEvent(1, true));

                // Starts INVISIBLE; the ImageTransitionAnimation constructor makes it visible.
                transitionImage = new ImageView(getContext());
                transitionImage.setVisibility(INVISIBLE);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                contentView.addView(transitionImage, params);

                int[] loc = CommonUtils.getViewLocation((Activity) getContext(), iconView);
                int locX = loc[0] + ringWidth;
                int locY = loc[1] + ringWidth;

                transitionImage.setX(locX);
                transitionImage.setY(locY);

                // The tag pairs the copy with this image so the closing branch can find it. With a
                // null cachedBitmap the copy has no content.
                transitionImage.setTag("image_" + imageId);
                transitionImage.setImageBitmap(cachedBitmap);

                transitionImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The first size is imageSize minus ringWidth on each side, e.g. 300 - 2 * 10 =
                // 280. The animation's own start size is imageSize.
                transitionImage.getLayoutParams().width = this.imageSize - ringWidth * 2;
                transitionImage.getLayoutParams().height = this.imageSize - ringWidth * 2;
                transitionImage.invalidate();

                final Animation animation = new ImageTransitionAnimation(getContext(), transitionImage, this.imageSize, locX, locY, 1);

                // With animated false the duration is 0, so the end listener runs at once; the
                // restore path in initMessageHandler relies on this.
                if (animated) {
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(200);
                } else {
                    animation.setDuration(0);
                }
                transitionImage.startAnimation(animation);

                // Created here so the end listener can fill it. It is added to the content view
                // only when the animation ends.
                overlayLayout = new RelativeLayout(getContext());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The copy stays attached but hidden, since closing reuses it. A full-size
                        // GestureImageView takes its place.
                        transitionImage.setVisibility(INVISIBLE);
                        gestureView = new GestureImageView(getContext());
                        gestureView.setAppID(appId);

                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        contentView.addView(gestureView, params);

                        gestureView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        // The close button fades in over 600 ms and calls exitFullScreen; appId 3
                        // gets no button.
                        if (appId != 3) {
                            controlLayout = new RelativeLayout(getContext());
                            RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            controlLayout.setPadding(padding, padding, 50, 50);
                            contentView.addView(controlLayout, parentParams);

                            ImageView buttonIcon = new ImageView(getContext());
                            buttonIcon.setBackground(b.i.f.a_2.f(getContext(), R.drawable.ic_button_fullscreen_close));
                            controlLayout.addView(buttonIcon, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                            ViewAnimation.Composer buttonComposer = new ViewAnimation.Composer(buttonIcon);
                            BaseAnimator buttonAnimator = new EntranceAnimator();
                            buttonAnimator.setDuration(600L);
                            buttonAnimator.setDirection(AnimationDirection.IN);
                            buttonComposer.setAnimator(buttonAnimator);
                            buttonComposer.build().start();

                            controlLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    exitFullScreen();
                                }
                            });
                        }

                        // The marker base size comes from this drawable's bitmap, the same
                        // drawable used behind the map, so both share one scale.
                        final BitmapDrawable
                                pointDrawable = (BitmapDrawable) getContext().getResources().getDrawable(2131231828);

                        int pointSize = Math.max(pointDrawable.getBitmap().getWidth(), pointDrawable.getBitmap().getHeight());

                        // The longer marker side is pointSize - 1, and the other follows the
                        // screen ratio. For landscape 1920 by 1080 with pointSize 201: scaledWidth
                        // = 200, and scaledHeight = round(200 * 56.25 / 100) - 1 = 113 - 1 = 112.
                        // Portrait gives scaledHeight 200 and scaledWidth 112.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            scaledWidth = pointSize - 1;
                            scaledHeight = Math.round(scaledWidth * ((100 / (float) screenWidth) * screenHeight) / 100) - 1;

                            pointWidth = scaledWidth;
                            pointHeight = scaledHeight;
                        } else {
                            scaledHeight = pointSize - 1;
                            scaledWidth = Math.round(scaledHeight * ((100 / (float) screenHeight) * screenWidth) / 100) - 1;

                            pointWidth = scaledHeight;
                            pointHeight = scaledWidth;
                        }

                        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        contentView.addView(overlayLayout, layoutParams);

                        ViewAnimation.Composer overlayComposer = new ViewAnimation.Composer(overlayLayout);
                        BaseAnimator overlayAnimator = new EntranceAnimator();
                        overlayAnimator.setDuration(600L);
                        overlayAnimator.setDirection(AnimationDirection.IN);
                        overlayComposer.setAnimator(overlayAnimator);
                        overlayComposer.build().start();

                        // The map sits at the bottom-left of the overlay with 20 px margins.
                        RelativeLayout zoomBackground = new RelativeLayout(getContext());
                        RelativeLayout.LayoutParams zoomBackgroundParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        zoomBackgroundParams.addRule(ALIGN_PARENT_BOTTOM);
                        zoomBackgroundParams.addRule(ALIGN_BOTTOM);
                        zoomBackgroundParams.bottomMargin = 20;
                        zoomBackgroundParams.leftMargin = 20;
                        zoomBackground.setLayoutParams(zoomBackgroundParams);
                        zoomBackground.setBackground(b.i.f.a_2.f(getContext(), 2131231828));
                        overlayLayout.addView(zoomBackground);

                        // The marker area is a square of the longer marker side (200 in the
                        // example), inset 1 px.
                        final RelativeLayout scalePoint = new RelativeLayout(getContext());
                        RelativeLayout.LayoutParams scalePointPatams = new LayoutParams(Math.max(scaledWidth, scaledHeight), Math.max(scaledWidth, scaledHeight));
                        scalePointPatams.setMargins(1, 1, 0, 0);
                        zoomBackground.addView(scalePoint, scalePointPatams);

                        pointView = new ImageView(getContext());
                        pointView.setBackground(b.i.f.a_2.f(getContext(), R.drawable.zoom_point_map));
                        LayoutParams pointParams = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);

                        // Centres the marker on its short axis. In landscape the top margin is
                        // (200 - 112) / 2 = 44.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            pointParams.setMargins(0, (scaledWidth - scaledHeight) / 2, 0, 0);
                        } else {
                            pointParams.setMargins((scaledHeight - scaledWidth) / 2, 0, 0, 0);
                        }
                        scalePoint.addView(pointView, pointParams);
                        pointView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        gestureView.setImage(imageId, backgroundColor);
                        gestureView.setGestureImageViewListener(new GestureImageViewListener() {
                            @Override
                            public void onClose() {
                                exitFullScreen();
                            }

                            @Override
                            public void onOffsetChanged(float x, float y) {
                                float startFrameSize = 100 / frameSize * (float) Math.max(screenWidth, screenHeight);
                                float lastFrameSize = startFrameSize / 100;

                                pointWidth = scaledWidth * lastFrameSize;
                                pointHeight = scaledHeight * lastFrameSize;

                                float rectX, rectY;

                                if (x <= 0) {
                                    rectX = (frameSize / 2 + Math.abs(x));
                                } else {
                                    rectX = (frameSize / 2) - x;
                                }

                                if (y <= 0) {
                                    rectY = (frameSize / 2 + Math.abs(y));
                                } else {
                                    rectY = (frameSize / 2) - y;
                                }

                                float parentXPercent = ((100 / frameSize * rectX) / 100);
                                float parentYPercent = ((100 / frameSize * rectY) / 100);

                                float marginLeft = (parentXPercent * (float) Math.max(scaledWidth, scaledHeight));
                                float marginTop = (parentYPercent * (float) Math.max(scaledWidth, scaledHeight));
                                float marginRight = 0;
                                float marginBottom = 0;

                                if (rectX < 0) {
                                    marginLeft = marginLeft + Math.abs(marginLeft / 2);
                                    marginRight = marginLeft / 2;
                                }

                                if (rectY < 0) {
                                    marginTop = marginTop + Math.abs(marginTop);
                                    marginBottom = marginTop / 2;
                                }

                                // The values travel as a Bundle through messageHandler, whose
                                // callback sets pointView's layout. Nothing is sent if the handler
                                // is null.
                                if (messageHandler != null) {
                                    Bundle data = new Bundle();
                                    data.putFloat("pointW", pointWidth);
                                    data.putFloat("pointH", pointHeight);
                                    data.putFloat("marginLeft", marginLeft);
                                    data.putFloat("marginTop", marginTop);
                                    data.putFloat("marginRight", marginRight);
                                    data.putFloat("marginBottom", marginBottom);

                                    Message message = new Message();
                                    message.setData(data);
                                    messageHandler.sendMessage(message);
                                }

                                String log = "x:" + x + " y:" + y + " frameSize:" + frameSize + " " + marginLeft + " " + marginTop + " parentXpercent:" + parentXPercent + " parentW: pointW:" + pointWidth + " rectX:" + rectX + " rectY:" + rectY + gestureView.getMaxWidth();
                            }

                            @Override
                            public void onTouch(float x, float y) {
                            }

                            @Override
                            public void onScaleChanged(float scale) {
                                float initialSize = (3 * (float) Math.max(screenWidth, screenHeight));
                                float persentInitialSize = (100 / gestureView.getMaxScale() * scale) / 100;

                                frameSize = initialSize * persentInitialSize;
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    /**
     * A duration of 1 ms marks the image as animated and schedules its start almost at once.
     */
    public void showImageForApp(int appID, int mode, int imageId) {
        this.appId = appID;

        loadImage(mode, imageId, 1);
    }

    public void showImageForAppWithDuration(int appID, int mode, int imageId, long duration) {
        this.appId = appID;

        loadImage(mode, imageId, duration);
    }

    public void showImageForAppAnimated(int appID, int mode, int imageId, boolean animated) {
        this.appId = appID;
        long duration = 0;

        // Modes 201 and 301 use 1 ms, other modes 500 ms; false gives 0 in both cases.
        if (mode == 201 || mode == 301) {
            duration = animated ? 1 : 0;
        } else {
            duration = animated ? 500 : 0;
        }

        loadImage(mode, imageId, duration);
    }

    /**
     * initMessageHandler runs first, so a restored full-screen state is rebuilt before the image
     * is set up. Modes 202, 214 and 303 map to screen mode 2 and others to 1; that value is passed
     * as setupImage's appID and so picks the icon.
     */
    public final void loadImage(int mode, int imageId, final long duration) {
        String log = mode + " " + imageId + " " + duration + " " + appId;
        int screenMode = 1;

        initMessageHandler();

        if (mode == 202 || mode == 214 || mode == 303) {
            screenMode = 2;
        }

        setupImage(mode, screenMode, imageId, duration);

        if (imageId != -1) {
            String imagePath = ImageStorage.getImagePath(getContext(), appId, imageId);

            // Runs after setupImage, so it replaces the bitmap set there. A positive duration with
            // appId other than 3 uses a drawable made by d.g.a.a.b.a_2.l from the image path;
            // otherwise cachedBitmap is used. setupImage only posted the start, so the runnable
            // finds this drawable.
            if (duration > 0 && appId != 3) {
                d.g.a.a.a_2 processedImage = d.g.a.a.b.a_2.l(imagePath);
                processedImage.j(3);
                imageView.setImageDrawable(processedImage);
            } else {
                imageView.setImageBitmap(cachedBitmap);
            }
        }
    }

    /**
     * imageId is a stored-image id passed to ImageStorage, not a drawable resource. The call fixes
     * appId 1, mode 1 and a 1 ms delay.
     */
    public void setImageResource(int imageId) {
        this.appId = 1;
        loadImage(1, imageId, 1);
    }

    /**
     * new Handler() uses the calling thread's looper, so this must be called on a thread that has
     * one. The runnable calls k() only when the current drawable has type d.g.a.a.b.a_2 and g()
     * returns false.
     */
    public void startAnimationAfter(long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Drawable image = imageView.getDrawable();

                if (image instanceof d.g.a.a.b.a_2) {
                    d.g.a.a.a_2 mImage = (d.g.a.a.b.a_2) image;

                    if (!mImage.g()) {
                        mImage.k();
                    }
                }
            }
        }, delay);
    }

    public boolean isFullScreenOpened() {
        return fullScreenOpened;
    }

    /**
     * Returns the system status_bar_height dimension unless the full_screen_app flag is set. It
     * returns 0 when the flag is set or the dimension is not found.
     */
    public int getActionBarHeight() {
        boolean fullScreenApp = getResources().getBoolean(R.bool.full_screen_app);
        if (!fullScreenApp) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return getResources().getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * Returns null when the picture is anything other than a d.g.a.a.b.a_2, including before any
     * image is loaded.
     */
    public d.g.a.a.b.a_2 getAnimationDrawable() {
        if (imageView.getDrawable() instanceof d.g.a.a.b.a_2) {
            return (d.g.a.a.b.a_2) imageView.getDrawable();
        } else {
            return null;
        }
    }

    public int getImageSize() {
        return this.imageSize;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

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

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.fullScreenOpened = bundle.getBoolean("fullScreenOpened");

            String log = "onRestoreInstanceState " + imageId;

            initMessageHandler();

            state = bundle.getParcelable("saved_instance");
            super.onRestoreInstanceState(state);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        String log = "onSaveInstanceState " + imageId;

        bundle.putBoolean("fullScreenOpened", fullScreenOpened);
        bundle.putInt("backgroundColor", backgroundColor);
        bundle.putBoolean("animated", animated);

        bundle.putParcelable("saved_instance", super.onSaveInstanceState());

        return bundle;
    }

    @Override
    public void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        if (xNew > yNew && yNew > 0) {
            imageSize = yNew;
        } else if (xNew < yNew && xNew > 0) {
            imageSize = xNew;
        } else {
            imageSize = yNew;
        }

        updateLayoutSize();
    }

    /**
     * Registers the listener through h() only when the current drawable has type d.g.a.a.b.a_2 and
     * the listener is non-null. Otherwise it is dropped, so call it after loadImage has set the
     * drawable.
     */
    public void setAnimationListener(b_2 listener) {
        Drawable image = imageView.getDrawable();

        if (image instanceof d.g.a.a.b.a_2 && listener != null) {
            d.g.a.a.b.a_2 mImage = (d.g.a.a.b.a_2) image;
            mImage.h(listener);
        }
    }

    // Calls onDoubleClick when two clicks come within the interval.
    public abstract class DoubleClickListener implements OnClickListener {

        /**
         * Times come from elapsedRealtime. Every click updates lastClickTime, so clicks at 1000,
         * 1150 and 1300 ms fire onDoubleClick twice, at 1150 and 1300.
         */
        public long lastClickTime = 0;
        public long doubleClickInterval = 200; // milliseconds

        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < doubleClickInterval) {
                onDoubleClick();
            }
            lastClickTime = SystemClock.elapsedRealtime();
        }

        /**
         * Subclasses put the double-click action here; single clicks do nothing else.
         */
        public abstract void onDoubleClick();
    }
}
