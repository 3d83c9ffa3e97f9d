// Stand-in for org.mightyfrog.widget.CenteringRecyclerView (not served): see the class comment below.
package org.mightyfrog.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for org.mightyfrog.widget.CenteringRecyclerView (library "centering-recycler-view", not
 * served here): a RecyclerView whose caller scrolls a given item to its middle. Only the members the
 * app uses, doing their real work through the support library's layout managers. The two "ignore"
 * flags, kept private in the library, are read through getters here; nothing sets them.
 */
public class CenteringRecyclerView extends RecyclerView {
    private boolean ignoreIfVisible;
    private boolean ignoreIfCompletelyVisible;

    public CenteringRecyclerView(Context context) {
        super(context);
    }

    public CenteringRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenteringRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isIgnoreIfVisible() {
        return ignoreIfVisible;
    }

    public boolean isIgnoreIfCompletelyVisible() {
        return ignoreIfCompletelyVisible;
    }

    /**
     * Offset from the list's start that puts a child of the size of the child at childIndex in
     * the middle; 0 while nothing is laid out.
     */
    public int getCenterOffset(int orientation, int childIndex) {
        View child = getChildAt(childIndex);
        if (child == null) {
            return 0;
        }
        if (orientation == HORIZONTAL) {
            return (getWidth() - getPaddingLeft() - getPaddingRight() - child.getWidth()) / 2;
        }
        return (getHeight() - getPaddingTop() - getPaddingBottom() - child.getHeight()) / 2;
    }

    public int getFirstVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return min(((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null));
        }
        return NO_POSITION;
    }

    public int getFirstCompletelyVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return min(((StaggeredGridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPositions(null));
        }
        return NO_POSITION;
    }

    public int getLastVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return max(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null));
        }
        return NO_POSITION;
    }

    public int getLastCompletelyVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return max(((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(null));
        }
        return NO_POSITION;
    }

    private static int min(int[] positions) {
        int result = NO_POSITION;
        for (int position : positions) {
            if (position != NO_POSITION && (result == NO_POSITION || position < result)) {
                result = position;
            }
        }
        return result;
    }

    private static int max(int[] positions) {
        int result = NO_POSITION;
        for (int position : positions) {
            if (position > result) {
                result = position;
            }
        }
        return result;
    }

    /**
     * Posted when centring in a staggered grid: once the item is laid out, scrolls again with an
     * offset from the item's own size.
     */
    public static final class CenterRunnable implements Runnable {
        private final CenteringRecyclerView view;
        private final int position;
        private final StaggeredGridLayoutManager layoutManager;

        public CenterRunnable(CenteringRecyclerView view, int position, StaggeredGridLayoutManager layoutManager) {
            this.view = view;
            this.position = position;
            this.layoutManager = layoutManager;
        }

        @Override
        public void run() {
            View child = layoutManager.findViewByPosition(position);
            if (child != null) {
                int size = layoutManager.getOrientation() == HORIZONTAL ? view.getWidth() - child.getWidth()
                        : view.getHeight() - child.getHeight();
                layoutManager.scrollToPositionWithOffset(position, size / 2);
            }
        }
    }
}
