/*
 * Image view that shows one of two drawables, normal or checked, and switches between them with a
 * TransitionDrawable once both are set. The checked flag is the requested state, while
 * showingChecked records which layer the transition currently shows, and setChecked runs a
 * transition only when the two differ. Setting either drawable rebuilds the transition and jumps
 * it to the current checked state without animating.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ISImageView extends AppCompatImageView {

    private boolean checked;
    private Drawable normalDrawable;
    private Drawable checkedDrawable;

    private TransitionDrawable transitionDrawable;
    /**
     * True while the checked drawable is on screen; it can differ from checked while only one
     * drawable is set.
     */
    private boolean showingChecked;

    public ISImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ISImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ISImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        checked = false;
        normalDrawable = null;
        checkedDrawable = null;
        transitionDrawable = null;
        showingChecked = false;
        setWillNotDraw(false);
    }

    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    public void setChecked(boolean checked, boolean animated) {
        if (checked == this.checked) {
            return;
        }
        this.checked = checked;
        // With no transition, for example when only one drawable is set, only the flag changes and
        // the image stays as it is.
        if (checked != showingChecked && transitionDrawable != null) {
            // reversed is true when unchecking, which runs the transition back toward the normal
            // layer.
            transitionTo(!checked, animated);
        }
    }

    public boolean getChecked() {
        return checked;
    }

    public boolean getDrawableChecked() {
        return showingChecked;
    }

    public void setNormalImageDrawable(Drawable drawable) {
        if (normalDrawable == drawable) {
            return;
        }

        normalDrawable = drawable;

        // With both drawables present, a new transition replaces the old one. With only the normal
        // drawable, it is shown directly when not checked; otherwise the image is left unchanged.
        if (checkedDrawable != null) {
            applyDrawables(checked);
        } else if (!checked) {
            showingChecked = false;
            setImageDrawable(drawable);
        }
    }

    public void setCheckedImageDrawable(Drawable drawable) {
        if (checkedDrawable == drawable) {
            return;
        }

        checkedDrawable = drawable;

        if (normalDrawable != null) {
            applyDrawables(checked);
        } else if (checked) {
            showingChecked = true;
            setImageDrawable(drawable);
        }
    }

    /**
     * Layer 0 is the normal drawable and layer 1 the checked one; a zero-length startTransition
     * jumps straight to the checked layer.
     */
    private void applyDrawables(boolean setTransitionTo) {
        transitionDrawable = new TransitionDrawable(new Drawable[]{
                normalDrawable, checkedDrawable
        });
        transitionDrawable.setCrossFadeEnabled(false);
        setImageDrawable(transitionDrawable);
        showingChecked = false;

        if (setTransitionTo) {
            transitionDrawable.startTransition(0);
            showingChecked = true;
        }
    }

    /**
     * Takes 150 ms when animated and 0 otherwise; showingChecked follows the requested direction.
     */
    public void transitionTo(boolean reversed, boolean animated) {
        if (transitionDrawable == null) {
            return;
        }

        if (reversed) {
            transitionDrawable.reverseTransition(animated ? 150 : 0);
        } else {
            transitionDrawable.startTransition(animated ? 150 : 0);
        }

        showingChecked = !reversed;
    }

    /**
     * Only forgets the stored drawables; the image and transition currently set stay in place
     * until a drawable is set again.
     */
    public void clearDrawables() {
        normalDrawable = null;
        checkedDrawable = null;
    }
}
