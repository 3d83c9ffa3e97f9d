/*
 * A venue row with primary, subtitle and secondary texts. The layout comes from attribute index 6,
 * or cell_receipt_item_with_subtitle when it is absent. Index 4 gives the secondary text and index
 * 5 the subtitle. The drawable setters do nothing, so the drawable attributes read by the base
 * constructor have no effect.
 */
package com.lornevan.android.shared.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lornevan.android.Attrs;
import com.lornevan.android.R;

public class VenueDetailRowWithThreeText extends VenueDetailRow{

  /**
   * These views are found on first use rather than in the constructor, so setTexts also works on
   * rows built from code.
   */
  private TextView subtitleView;
  private TextView secondaryTextView;

  public VenueDetailRowWithThreeText(Context context) {
    super(context);
  }

  public VenueDetailRowWithThreeText(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.getTheme().obtainStyledAttributes(
        attrs, Attrs.Styleable.VenueDetailsRow, 0, 0);

    try {
      String secondaryText = a.getString(4);
      String subtitle = a.getString(5);
      setSecondaryText(secondaryText);
      setSubtitleText(subtitle);

    } finally {
      a.recycle();
    }
  }

  /**
   * Runs inside the base constructor. With null attrs, from the code constructor, index 6 is
   * absent and the default layout is used.
   */
  @Override protected final int getLayoutId(AttributeSet attrs) {
    TypedArray a = getContext().getTheme().obtainStyledAttributes(
        attrs, Attrs.Styleable.VenueDetailsRow, 0, 0);
    try {
      int layout = a.getResourceId(6, -1);
      if (layout == -1) {
        layout = R.layout.cell_receipt_item_with_subtitle;
      }
      return layout;
    } finally {
      a.recycle();
    }
  }

  private void setSecondaryText(String text) {
    if(secondaryTextView ==null){
      secondaryTextView = (TextView) findViewById(R.id.text_secondary);
    }
    secondaryTextView.setText(text);
  }

  private void setSubtitleText(String text) {
    if(subtitleView ==null){
      subtitleView = (TextView) findViewById(R.id.text_subtitle);
    }
    subtitleView.setText(text);
  }

  /**
   * The main text goes through the base setter; the other two views are found lazily if needed.
   */
  public final void setTexts(String text, String subTitle, String secondary){
    super.setText(text);
    setSubtitleText(subTitle);
    setSecondaryText(secondary);
  }

  /**
   * As a no-op, the base constructor's drawable attributes are ignored, and the layout's own
   * compound drawables stay as they are.
   */
  @Override public void setDrawableLeft(Drawable drawable) {
    //do nothing. Disable icons for this view.
  }

  @Override public void setDrawableRight(Drawable drawable) {
  //do nothing. Disable icons for this view.
  }
}
