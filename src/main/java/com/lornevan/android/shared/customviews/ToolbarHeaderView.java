/*
 * A horizontal header holding a title and a subtitle TextView, which are found by id after
 * inflation. setTitles shows or hides each line depending on its text. setMaxWidth limits the
 * title's width to an anchor view's width minus a scaled margin.
 */
package com.lornevan.android.shared.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.shared.utils.AppConfig;

public class ToolbarHeaderView extends LinearLayout {

  private TextView titleView;
  private TextView subtitleView;

  public ToolbarHeaderView(Context context) {
    super(context);
  }

  public ToolbarHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ToolbarHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(21)
  public ToolbarHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    // Both views stay null until inflation finishes. setTitles and setMaxWidth need the layout to
    // contain these ids.
    titleView = (TextView) findViewById(R.id.header_view_title);
    subtitleView = (TextView) findViewById(R.id.header_view_sub_title);
  }

  public final void setTitles(String title, String subtitle) {
    setTextOrHide(titleView, title);
    setTextOrHide(subtitleView, subtitle);
  }

  /**
   * A null or empty string hides the view with GONE, so it takes no space. Otherwise the text is
   * set and VISIBLE restores a view that was hidden earlier.
   */
  private static void setTextOrHide(TextView textView, String text) {
    if (TextUtils.isEmpty(text)) {
      textView.setVisibility(GONE);
    } else {
      textView.setText(text);
      textView.setVisibility(VISIBLE);
    }
  }

  public void setMaxWidth(final View anchor) {
    // Posting the read 20 ms later avoids reading the anchor's width before layout, when getWidth
    // returns 0.
    titleView.postDelayed(new Runnable() {
      @Override public void run() {
        // For example, a 400 px anchor with rating 2 gives 400 − 50 = 350 px.
        int width = (int) ((float) anchor.getWidth() - (25f * AppConfig.rating));
        titleView.setMaxWidth(width);
      }
    }, 20);
  }
}
