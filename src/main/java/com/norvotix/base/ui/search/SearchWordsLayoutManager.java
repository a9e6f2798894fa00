/*
 * Vertical, non-reversed LinearLayoutManager for the word list whose one change is child sizing:
 * every LayoutParams factory passes its result through applyLayoutParams, which forces full width
 * and wrap-content height whether the params come from defaults, XML attributes or another
 * LayoutParams.
 */
package com.norvotix.base.ui.search;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class SearchWordsLayoutManager extends LinearLayoutManager {
    private final Context context;

    public SearchWordsLayoutManager(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
        this.context = context;
    }

    /* Единственная важная особенность этого класса --
     * запрет на Views с автоматическим выставлением ширины
     * По умолчанию LinearLayoutManager выставляет ширину Views = WRAP_CONTENT.
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() { RecyclerView.LayoutParams params = super.generateDefaultLayoutParams(); applyLayoutParams(params); return params; }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) { RecyclerView.LayoutParams params = super.generateLayoutParams(c, attrs); applyLayoutParams(params); return params; }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) { RecyclerView.LayoutParams params = super.generateLayoutParams(lp); applyLayoutParams(params); return params; }

    /**
     * Only width and height are replaced; any other field set by the base factory is left as is.
     */
    private void applyLayoutParams(RecyclerView.LayoutParams params) {
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
