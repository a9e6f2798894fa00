/*
 * Shows which text item in a row is selected: the selected item gets the selected color, scale and
 * a bold face, every other item gets the normal ones, and weightedView's LinearLayout weight is
 * set to the selected index. setColors and setViews supply the values and views. initItems applies
 * this state at once. animateToItem moves color, scale and weight from the previous item to the
 * new one over 300 ms. The current index is read and written through getCurrentItem and
 * setCurrentItem.
 */
package com.norvotix.widgets.toolbars;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norvotix.widgets.textview.TextViewCustom;

import j1.a_2;

import java.util.Arrays;

public class StatsColorToolBarView extends k3.b_2 {
	public final float selectedScale = 1.0f;
	public final float normalScale = 1.0f;

	public View backgroundView;
	public View weightedView;

	public TextViewCustom[] items;
	/**
	 * Background colors indexed by item position; animateToItem reads the entry for the target
	 * index whenever backgroundView is set.
	 */
	public Integer[] itemColors;

	/**
	 * itemCount is set by initItems and sizes the per-item arrays in animateToItem.
	 */
	public int normalTextColor, selectedTextColor, itemCount;

	public StatsColorToolBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColors(int normalTextColor, int selectedTextColor, Integer... colorIds){
		this.normalTextColor = normalTextColor;
		this.selectedTextColor = selectedTextColor;
		this.itemColors = colorIds;
	}

	public void setViews(View weightedView, View backgroundView, TextViewCustom... items){
		this.weightedView = weightedView;
		this.backgroundView = backgroundView;
		this.items = items;
	}

    public void initItems(final int itemCount, int currentItem) {
        this.itemCount = itemCount;
        // The state is applied directly, with no animation, and setCurrentItem is called only when
        // the index differs.
        setFirstStartScale(currentItem);

        if(getCurrentItem() != currentItem){
            setCurrentItem(currentItem);
        }
    }

	private void setFirstStartScale(int pos){
		if (weightedView != null){
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) weightedView.getLayoutParams();
			// The weight equals the position, so item 2 gives weight 2; animateToItem later moves
			// it linearly between indexes.
			param.weight = pos;
			weightedView.setLayoutParams(param);
		}

		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (i == pos) {
					items[i].setScaleX(selectedScale);
					items[i].setScaleY(selectedScale);
					items[i].setTextColor(selectedTextColor);
					items[i].setTypeface(Typeface.DEFAULT_BOLD);
				} else {
					items[i].setScaleX(normalScale);
					items[i].setScaleY(normalScale);
					items[i].setTextColor(normalTextColor);
					items[i].setTypeface(Typeface.DEFAULT);
				}
			}
		}
	}

    public void animateToItem(final int itemIndex) {
		// Read before setCurrentItem so that the old index is still available to the animation.
		final int previousItem = getCurrentItem();
		setCurrentItem(itemIndex);

		// Both arrays start at normal values, and each frame overwrites only the previous and the
		// new entries, so every other item stays normal.
		final float[] scales = new float[itemCount];
		Arrays.fill(scales, normalScale);

		final int[] colors = new int[itemCount];
		Arrays.fill(colors, normalTextColor);

        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Progress runs from 0 to 1 over the 300 ms duration.
                float progress = (Float) animation.getAnimatedValue();

                if ((items != null && items.length > 0)) {
					float scaleChange = (selectedScale - normalScale) * progress;

					// If itemIndex equals previousItem, each second assignment overwrites the
					// first, leaving that item on the values for the new index.
					colors[previousItem] = a_2.c(selectedTextColor, normalTextColor, progress);
					colors[itemIndex] = a_2.c(normalTextColor, selectedTextColor, progress);

					// Both scales move by the same amount in opposite directions: at progress 0
					// the previous item is at selectedScale and the new one at normalScale, and at
					// 1 they have swapped.
					scales[previousItem] = selectedScale - scaleChange;
					scales[itemIndex] = normalScale + scaleChange;

					for (int i = 0; i < items.length; i++) {
						items[i].setTextColor(colors[i]);
						items[i].setScaleX(scales[i]);
						items[i].setScaleY(scales[i]);

						if (itemIndex == i)
							items[i].setTypeface(Typeface.DEFAULT_BOLD);
						else
							items[i].setTypeface(Typeface.DEFAULT);
					}
                }

				if(weightedView != null){
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) weightedView.getLayoutParams();

					// Both branches move the weight linearly from previousItem to itemIndex: going
					// from 1 to 3 at progress 0.5 gives 2, and going from 3 to 1 at progress 0.25
					// gives 2.5.
					if (previousItem < itemIndex)
						param.weight = previousItem + ((itemIndex - previousItem) * progress);
					else
						param.weight = previousItem - ((previousItem - itemIndex) * progress);

					// The params are set again so that the layout uses the changed weight.
					weightedView.setLayoutParams(param);
				}
            }
        });

        animator.setDuration(300);
        animator.start();

		// The background color changes at once when the animation starts rather than fading with
		// it.
		if (backgroundView != null)
			backgroundView.setBackgroundColor(itemColors[itemIndex]);
    }
}
