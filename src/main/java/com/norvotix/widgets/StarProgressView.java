/*
 * A ConstraintLayout whose children are thrown away and rebuilt on each createViews call: a
 * progress bar, an invisible sizing view and an optional star constrained to that view. A progress
 * fraction from 0 to 1 is applied both to the bar, on its 0..1000 scale, and to the sizing view's
 * V layout field. setUpProgress stores the level, progress and star flag and draws an empty bar;
 * showWithAnimation then draws the stored progress and makes the view visible.
 */
package com.norvotix.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvotix.italian.R;
import com.norvotix.utils.AppUtils;

import n7.ProgressAnimation;

public class StarProgressView extends ConstraintLayout {
    /**
     * These fields are read by createViews, so they must be set before it runs; setUpProgress does
     * this.
     */
    public int progressDrawableRes = R.drawable.end_game_progress_1;
    public float progress = 0.5f;
    public boolean showStar = true;
    public int starMargin = AppUtils.dpToPx(28.0F);

    public StarProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers have already run here, so the first draw uses the default 0.5 and the
        // level-1 drawable.
        createViews(false, progress);
    }

    public final void createViews(boolean isAnimated, float progressPercent) {
        // Removing earlier children keeps repeated calls from stacking duplicate views.
        removeAllViewsInLayout();
        ProgressBar progressBar = new ProgressBar(getContext(), null, R.style.ProgressEndGameFlowers);
        // A maximum of 1000 gives thousandths of precision; for example a fraction of 0.37 becomes
        // 370.
        progressBar.setMax(1000);
        progressBar.setProgress(0);
        if (AppUtils.isRtl(getContext())) {
            // Rotating 180 degrees makes the bar fill from the right in right-to-left layouts.
            progressBar.setRotation(180);
        }
        progressBar.setProgressDrawable(g1.a_2.getDrawable(getContext(), progressDrawableRes));
        LayoutParams progressLayoutParams = new LayoutParams(0, 0);
        progressLayoutParams.t = LayoutParams.PARENT_ID;
        progressLayoutParams.i = LayoutParams.PARENT_ID;
        progressLayoutParams.v = LayoutParams.PARENT_ID;
        progressLayoutParams.l = LayoutParams.PARENT_ID;
        addView(progressBar, progressLayoutParams);

        View starSizableView = new View(getContext());
        // The id is required because the star's constraints refer to R.id.starSizableView.
        starSizableView.setId(R.id.starSizableView);
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.t = LayoutParams.PARENT_ID;
        params.i = LayoutParams.PARENT_ID;
        params.l = LayoutParams.PARENT_ID;
        // Starts at a tiny non-zero value; the code below then overwrites it with the real
        // fraction.
        params.V = 0.0001f;
        addView(starSizableView, params);

        if (showStar) {
            //Add star
            ImageView star = new ImageView(getContext());
            star.setImageResource(2131231243);
            LayoutParams starParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
            starParams.v = R.id.starSizableView;
            starParams.i = R.id.starSizableView;
            starParams.l = R.id.starSizableView;
            starParams.rightMargin = AppUtils.dpToPx(5.0F);
            addView(star, starParams);
        }

        if (isAnimated) {
            // The target uses the same 0..1000 scale as the bar; both animations share a 1000 ms
            // duration and the same interpolator so they move together.
            Animation animation = new ProgressAnimation(progressBar, 0, 1000 * progressPercent);
            animation.setDuration(1000);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            progressBar.startAnimation(animation);

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, progressPercent);
            valueAnimator.setDuration(1000);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float value = (float) animator.getAnimatedValue();
                    // Frames at exactly 0 or above 1 are skipped; with a fraction of 1.2, V stops
                    // at the last frame value of 1 or less.
                    if (value > 0.0f && value <= 1.0f) {
                        // params is the same object captured from createViews; passing it to
                        // setLayoutParams again makes the new value take effect.
                        params.V = value;
                        starSizableView.setLayoutParams(params);
                    }
                }
            });
            valueAnimator.start();
        } else {
            // Rounded to the bar's integer scale, for example 0.3336 becomes 333.6 and then 334.
            progressBar.setProgress(Math.round(1000 * progressPercent));
            params.V = progressPercent;
            starSizableView.setLayoutParams(params);
        }
    }

    public void setUpProgress(int level, float progress, boolean showStar) {
        this.showStar = showStar;
        this.progress = progress;
        // Levels 2 to 6 pick their own drawable; any other value, including 0, 1 or 7, falls back
        // to end_game_progress_1.
        switch (level) {
            case 6:
                progressDrawableRes = R.drawable.end_game_progress_6;
                break;
            case 5:
                progressDrawableRes = R.drawable.end_game_progress_5;
                break;
            case 4:
                progressDrawableRes = R.drawable.end_game_progress_4;

                break;
            case 3:
                progressDrawableRes = R.drawable.end_game_progress_3;
                break;
            case 2:
                progressDrawableRes = R.drawable.end_game_progress_2;
                break;
            default:
                progressDrawableRes = R.drawable.end_game_progress_1;
                break;
        }
        // Draws an empty bar rather than the stored progress; that value is only shown by
        // showWithAnimation.
        createViews(false, 0.0f);
    }

    public void showWithAnimation(boolean isLevelUp) {
        // isLevelUp chooses between the animated path and setting the progress at once.
        createViews(isLevelUp, progress);
        setVisibility(VISIBLE);
    }
}
