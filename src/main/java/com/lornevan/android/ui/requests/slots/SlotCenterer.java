package com.lornevan.android.ui.requests.slots;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.List;

import org.mightyfrog.widget.CenteringRecyclerView;
import org.mightyfrog.widget.CenteringRecyclerView$1;

/**
 * Scrolls the slot list so the highlighted item is brought into position.
 */
final class SlotCenterer implements Runnable {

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
                // These two checks leave the list untouched when the highlighted item is already
                // on screen.
                if (view.t) {
                    int first = view.getFirstCompletelyVisiblePosition();
                    int last = view.getLastCompletelyVisiblePosition();
                    boolean isVisibile = first <= index && last >= index;
                    if (isVisibile) return;;
                }
                if (view.s){
                    int first = view.getFirstVisiblePosition();
                    int last = view.getLastVisiblePosition();
                    boolean isVisibile = !(first > index || last < index);
                    if (isVisibile) return;;
                }
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                // RequestSlotManager always installs a LinearLayoutManager, so this branch is the
                // one taken there.
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                    int offset = view.b(llm.i, 0);
                    llm.l = index;
                    llm.m_2 = offset;
                    if (llm.n != null) {
                        llm.n.a = -1;
                    }
                    llm.l();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
                    int offset = view.b(sglm.e, 0);
                    sglm.i(index, offset);
                    view.post(new CenteringRecyclerView$1(view, index, sglm));
                } else {
                    throw new UnsupportedOperationException("unsupported layout manager");
                }
                // Only the first highlighted item is handled.
                return;
            }
        }
    }
}
