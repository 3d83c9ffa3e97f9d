/*
 * Scrolls the slot list so the first highlighted item is centred, skipping the scroll when that
 * item is already visible under the view's visibility settings. RequestSlotManager posts it after
 * each list update.
 */
package com.lornevan.android.ui.requests.slots;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.List;

import org.mightyfrog.widget.CenteringRecyclerView;

final class SlotCenterer implements Runnable {

    /**
     * Each element is cast to SlotItem, so the list must hold only slot items.
     */
    final List items;
    final CenteringRecyclerView recyclerView;

    SlotCenterer(List items, CenteringRecyclerView recyclerView) {
        this.items = items;
        this.recyclerView = recyclerView;
    }


    @Override
    public void run() {
        // Scrolls to the first highlighted slot after the leading item, unless it is already visible.
        for (int index = 1; index < items.size(); index++) {
            if (((SlotItem)items.get(index)).highlighted) {
                CenteringRecyclerView view = this.recyclerView;
                // When either visibility setting is on, a target that is already shown ends the
                // run without scrolling. One check requires the item to be fully visible and the
                // other accepts partial visibility.
                if (view.isIgnoreIfCompletelyVisible()) {
                    int first = view.getFirstCompletelyVisiblePosition();
                    int last = view.getLastCompletelyVisiblePosition();
                    boolean isVisibile = first <= index && last >= index;
                    if (isVisibile) return;;
                }
                if (view.isIgnoreIfVisible()){
                    int first = view.getFirstVisiblePosition();
                    int last = view.getLastVisiblePosition();
                    boolean isVisibile = !(first > index || last < index);
                    if (isVisibile) return;;
                }
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                    // The offset comes from the view for the manager's orientation, so the item
                    // lands in the centre instead of at the leading edge.
                    int offset = view.getCenterOffset(llm.getOrientation(), 0);
                    llm.scrollToPositionWithOffset(index, offset);
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
                    int offset = view.getCenterOffset(sglm.getOrientation(), 0);
                    sglm.scrollToPositionWithOffset(index, offset);
                    // Staggered grids also get a follow-up centering runnable posted after the
                    // scroll.
                    view.post(new CenteringRecyclerView.CenterRunnable(view, index, sglm));
                } else {
                    // Any layout manager other than these two fails here; RequestSlotManager
                    // always installs a horizontal LinearLayoutManager.
                    throw new UnsupportedOperationException("unsupported layout manager");
                }
                return;
            }
        }
    }
}
