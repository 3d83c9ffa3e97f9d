/*
 * A venue row with a primary and a secondary text. Drawables are shown in separate ImageViews
 * instead of as compound drawables on the text. The layout comes from attribute index 6, or
 * cell_venue_details_row_two_text when it is absent. Index 4 gives the secondary text.
 */
package com.lornevan.android.shared.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevan.android.Attrs;
import com.lornevan.android.R;

public class VenueDetailRowWithTwoText extends VenueDetailRow{

  private TextView secondaryTextView;
  /**
   * The icon views are found on first use. The base constructor already calls the drawable
   * setters, and the lookup tolerates layouts that lack these ids.
   */
  private ImageView leftIconView;
  private ImageView rightIconView;

  public VenueDetailRowWithTwoText(Context context) {
    super(context);
  }

  public VenueDetailRowWithTwoText(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.getTheme().obtainStyledAttributes(
        attrs, Attrs.Styleable.VenueDetailsRow, 0, 0);
    try {
      String secondaryText = a.getString(4);
      // Calling the setter here also finds secondaryTextView, which getSecondaryText and
      // setTextColor depend on.
      setSecondaryText(secondaryText);
    } finally {
      a.recycle();
    }
  }

  @Override protected final int getLayoutId(AttributeSet attrs) {
    TypedArray a = getContext().getTheme().obtainStyledAttributes(
        attrs, Attrs.Styleable.VenueDetailsRow, 0, 0);
    try {
      // With null attrs, from the code constructor, the attribute is absent and the default layout
      // is used.
      int layout = a.getResourceId(6, -1);
      if (layout == -1) {
        layout = R.layout.cell_venue_details_row_two_text;
      }
      return layout;
    } finally {
      a.recycle();
    }
  }

  public void setSecondaryText(String text) {
    if(secondaryTextView ==null){
      secondaryTextView = (TextView) findViewById(R.id.text_secondary);
    }
    secondaryTextView.setText(text);
  }

  /**
   * Only valid after setSecondaryText has run, as it does in the XML constructor or in setTexts.
   */
  public CharSequence getSecondaryText(){
    return secondaryTextView.getText();
  }

  public final void setTexts(String text, String secondary) {
    super.setText(text);
    setSecondaryText(secondary);
  }

  @Override public void setDrawableLeft(Drawable drawable) {
    if(leftIconView==null){
      leftIconView = (ImageView) findViewById(R.id.icon);
    }
    if (leftIconView!=null) {
      leftIconView.setImageDrawable(drawable);
    }
  }

  /**
   * The right drawable goes to the view with id imageView5 and is skipped when the layout has
   * none.
   */
  @Override public void setDrawableRight(Drawable drawable) {
    if(rightIconView==null){
      rightIconView = (ImageView) findViewById(R.id.imageView5);
    }
    if (rightIconView!=null) {
      rightIconView.setImageDrawable(drawable);
    }
  }

  /**
   * Both texts get the same colour. secondaryTextView must already have been found by
   * setSecondaryText.
   */
  public void setTextColor(int color){
    getTextView().setTextColor(color);
    secondaryTextView.setTextColor(color);
  }
}
