/*
 * Base class for the pages of the paged player. It keeps the page position and a second index,
 * wPosition, both saved in the instance-state bundle and read back in onCreate. It also keeps a
 * weak reference to the PageListener that receives navigation and page-data calls, and one shared
 * touch listener for the side buttons. onCreateView falls back to the parent fragment as the
 * listener when none is set, then leaves building the view to the subclass's createView.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class ControlFragment extends Fragment
{
    /**
     * Callbacks that the host of the pages provides: navigation (showNextPage, onPageChanged,
     * onNext), page data by index, and state changes such as phonemes and favorite.
     */
    public interface  PageListener
    {
        void onChildAttached(PlayerControlsFragment child);
        void showNextPage(int i);
        void onPageChanged(int i);
        void onPhonemesChanged(boolean on);
        int getPageType(int v);
        Word getPageData(int v);
        Word getCurrentData();
        void onFavoriteChanged();
        void onNext();
        void onHelpPressed();
    }

    /**
     * Index of this page, -1 until set; it is passed to the listener when a control button is
     * clicked.
     */
    int position = -1;
    /**
     * Index that PlayerControlsFragment uses to fetch page data and to name its child fragments;
     * -1 until set.
     */
    private int wPosition = -1;

    /**
     * Weak, so a page does not keep its listener alive; callers must check get() for null.
     */
    WeakReference<PageListener> listener;
    View.OnTouchListener touchListener;


    /**
     * Can be called before the view is created; onCreateView keeps this listener as long as it is
     * still reachable.
     */
    public void setListener(PageListener lsn)
    {
        this.listener = new WeakReference<>(lsn);
    }

    public void setPosition(int val)
    {
        position = val;
    }

    public void setWPosition(int position)
    {
        wPosition = position;
    }

    public int getWPosition()
    {
        return wPosition;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Empty hook; PlayerControlsFragment overrides it to clear its modes.
     */
    public void resetState()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read back only on recreation; the keys match onSaveInstanceState.
        if (savedInstanceState != null)
        {
            position = savedInstanceState.getInt("siPos");
            wPosition = savedInstanceState.getInt("siWPos");
        }

        // On a down event it stores the view's frame, shrunk by 30 px on the left and on the
        // right. An up event outside that rect returns the moved flag, which consumes the release,
        // so no click happens, only if a move came first. Example: left 100 and right 300 give
        // 130..270; lifting at local x 10 (110 in parent coordinates) is outside, so the release
        // is consumed after a move and passed on as a click without one.
        touchListener = new View.OnTouchListener()
        {
            Rect bounds;
            boolean moved;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN)
                {
                    bounds =
                            new Rect(v.getLeft() + 30,
                                    v.getTop(),
                                    v.getRight() - 30,
                                    v.getBottom());
                    moved = false;
                } else
                if (action == MotionEvent.ACTION_MOVE)
                    moved = true;
                else
                // a release outside the inset bounds is consumed only after a move
                if (action == MotionEvent.ACTION_UP
                        && !bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()))
                    return moved;

                return false;
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The listener is replaced when it was never set or has been collected. A parent that is
        // not a PageListener makes onCreateView return no view. A null parent casts without error,
        // leaving a reference that returns null.
        if (listener == null || listener.get() == null)
        {
            try
            {
                listener = new WeakReference<>((PageListener)getParentFragment());
            }
            catch (ClassCastException e)
            {
                return null;
            }
        }

        // Subclasses build their whole UI in createView, which runs only after the listener check
        // above.
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Same keys that onCreate reads.
        outState.putInt("siPos", position);
        outState.putInt("siWPos", wPosition);
    }

}
