/*
 * Places a hint TextView child, found by id tipText, just above and beside an anchor rectangle
 * derived from two views, and keeps it invisible until its margins have settled. showHint sets the
 * text, computes the anchor and attaches a layout listener that calls updateHintPosition after
 * every layout of the text view. That method adjusts the margins and requests another layout until
 * a pass leaves them unchanged, and then shows the hint. The saved state is the superclass state
 * wrapped in a Bundle.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvotix.base.R;

import unnamed.TutorialManager;
import unnamed.AppUtils;

public class HintLayout extends FrameLayout {

    /**
     * Horizontal shift past the anchor's center, in dp; init converts it to pixels once per
     * instance.
     */
    private static int offsetDp = 50;

    private TextView hintText;
    private Rect anchorRect;
    private int offsetPx;

    public HintLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public HintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HintLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // FrameLayout skips onDraw by default; this turns drawing on.
        setWillNotDraw(false);
        offsetPx = (int)AppUtils.dpToPx(getContext(), (float)offsetDp);
    }

    /**
     * Requires a child with id tipText to be present already. The anchor is the rectangle
     * TutorialManager.TutorialViewUtils.rectBetween returns for the two views.
     */
    public void showHint(View animView, View baseView, String hintMessage) {
        hintText = (TextView)findViewById(R.id.tipText);
        hintText.setText(hintMessage);

        anchorRect = TutorialManager.TutorialViewUtils.rectBetween(animView, baseView);
        updateHintPosition();

        // Hidden until updateHintPosition sees margins that no longer change; INVISIBLE rather
        // than GONE keeps the view measured, so its size is known.
        hintText.setVisibility(INVISIBLE);

        hintText.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateHintPosition();
            }
        });
        hintText.requestLayout();
    }

    private void updateHintPosition() {
        // The margins depend on the text's measured size, so nothing happens before its first
        // layout; the layout listener calls again once the size exists.
        if (hintText == null || hintText.getHeight() <= 0) {
            return;
        }

        FrameLayout.LayoutParams params = (LayoutParams)hintText.getLayoutParams();
        int oldTop = params.topMargin, oldLeft = params.leftMargin, oldRight = params.rightMargin;
        // Puts the text's bottom edge on the anchor's top edge.
        params.topMargin = anchorRect.top - hintText.getHeight();
        if (AppUtils.isRtl(this)) {
            // Right-to-left mirror: the text's left edge sits offsetPx before the anchor's center,
            // expressed as a right margin from this layout's right edge.
            params.rightMargin = getWidth() - anchorRect.right - hintText.getWidth() +
                    anchorRect.width() / 2 + offsetPx;
        } else {
            // Puts the text's right edge offsetPx past the anchor's horizontal center. Example:
            // anchor left 100 and width 80 (center 140), text width 200 and offset 50 px give
            // leftMargin = 100 - 200 + 40 + 50 = -10, so the text spans -10 to 190.
            params.leftMargin = anchorRect.left - hintText.getWidth() + anchorRect.width() / 2 + offsetPx;
        }

        // Changed margins need a new layout pass first; the hint is shown once they are laid out.
        if (params.topMargin != oldTop || params.leftMargin != oldLeft || params.rightMargin != oldRight) {
            hintText.requestLayout();
            return;
        }
        hintText.setVisibility(VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hintText == null) {
            return;
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();

        // Key si0 holds the superclass state and nothing else is stored.
        bundle.putParcelable("si0", superState);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Parcelable origState = state;

        // A state that is not a Bundle is passed to the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            origState = bundle.getParcelable("si0");
        }

        super.onRestoreInstanceState(origState);
    }
}
