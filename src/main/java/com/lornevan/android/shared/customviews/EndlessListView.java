/*
 * A sticky-header list that asks its OnEndListener for more rows when scrolled to the bottom.
 * onScroll fires one request, shows loadingView and sets loading; hideLoadingView clears the flag
 * so the next bottom scroll can request again. setLoadingView and setListener must run before any
 * scroll reaches the end, since onScroll uses both directly.
 */
package com.lornevan.android.shared.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.ui.venues.lists.VenueListAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EndlessListView extends StickyListHeadersListView implements AbsListView.OnScrollListener {

  private boolean loading;
  private EndlessListView.OnEndListener listener;
  public VenueListAdapter adapter;
  public View loadingView;
  public int maxItems;
  /** Rows shown above the paged rows (group pagers); they count towards maxItems. */
  public int extraItemCount;

  public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setOnScrollListener(this);
  }

  public EndlessListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnScrollListener(this);
  }

  public EndlessListView(Context context) {
    super(context);
    setOnScrollListener(this);
  }

  public void setListener(EndlessListView.OnEndListener listener) {
    this.listener = listener;
    setOnScrollListener(this);
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (getAdapter() != null && getAdapter().getCount() != 0) {
      // Example: with maxItems 20 and extraItemCount 2, requests stop once totalItemCount reaches
      // 22. The loading flag keeps repeated scroll callbacks from firing the listener twice.
      if ((visibleItemCount + firstVisibleItem) >= totalItemCount && !this.loading && totalItemCount < maxItems + extraItemCount) {
        loadingView.setVisibility(View.VISIBLE);
        loading = true;
        this.listener.onEndReached();
      }
    }

  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  public void setLoadingView(View loadingView) {
    ProgressWheel progressWheel = (ProgressWheel) loadingView.findViewById(R.id.loading_progress);
    progressWheel.setBarColor(getResources().getColor(R.color.reserve_gold));
    progressWheel.spin();
    this.loadingView = loadingView;
  }

  public void setAdapter(VenueListAdapter adapter) {
    super.setAdapter(adapter);
    this.adapter = adapter;
    // A fresh adapter hides the spinner but leaves loading as it was; only hideLoadingView resets
    // it.
    if (loadingView != null) {
      loadingView.setVisibility(View.GONE);
    }
  }

  public void setMax(int maxItems) {
    this.maxItems = maxItems;
  }

  public final void hideLoadingView() {
    this.loading = false;
    loadingView.setVisibility(View.GONE);
  }

  public interface OnEndListener {
    void onEndReached();
  }


}
