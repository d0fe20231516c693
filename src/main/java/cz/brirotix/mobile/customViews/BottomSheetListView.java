/*
 * A ListView meant to sit inside a scrolling container such as a bottom sheet. While its own
 * content can scroll, it asks the parent to stop intercepting touches, so drags move the list
 * instead of the container. Both touch entry points apply the same check.
 */
package cz.brirotix.mobile.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class BottomSheetListView extends ListView {
    public BottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This is requested on each event rather than once, because the framework clears the
        // disallow flag at the start of every new gesture.
        if (canScrollVertically(this)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScrollVertically(this)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Returns true when content lies beyond either edge. That means the first row is not item 0 or
     * is offset from the top, or the last row is not the final item or extends below the view. For
     * example, three rows fully visible with the first at top 0 give false, and a childless list
     * gives false.
     */
    public boolean canScrollVertically(AbsListView listView) {
        if (listView != null && listView.getChildCount() > 0) {
            boolean canScrollUp = listView.getFirstVisiblePosition() != 0 || listView.getChildAt(0).getTop() != 0;
            boolean canScrollDown = listView.getLastVisiblePosition() != listView.getCount() - 1 || listView.getChildAt(listView.getChildCount() - 1).getBottom() > listView.getHeight();

            return canScrollUp || canScrollDown;
        }
        return false;
    }
}
