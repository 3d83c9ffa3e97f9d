/*
 * A vertical LinearLayout that appends an error TextView below its inflated children. The error
 * text comes from the first attribute of Styleable.ReserveErrorLinearLayout, read at construction.
 * It is applied in onFinishInflate, which also remembers the first TextInputLayout child.
 */
package com.lornevan.android.shared.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.resources.Styleable;

public class ErrorLinearLayout extends LinearLayout {

  private String errorText;
  public TextView errorView;
  private TextInputLayout inputLayout;

  public ErrorLinearLayout(Context context) {
    super(context);
    initAttributes(context, null, 0);
  }

  public ErrorLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs, 0);
  }

  public ErrorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttributes(context, attrs, defStyle);
  }

  @TargetApi(21)
  public ErrorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initAttributes(context, attrs, defStyleAttr);
  }

  private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
    setOrientation(LinearLayout.VERTICAL);
    // Attributes are read with the given default style and no default resource; the TypedArray is
    // recycled in finally even if reading fails.
    TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ReserveErrorLinearLayout, defStyle, 0);
    try {
      if (a.hasValue(0)) {
        // Left null when the attribute is absent, so the error view then starts with no text.
        errorText = a.getText(0).toString();
      }
    } finally {
      a.recycle();
    }
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    for (int i = 0; i < getChildCount(); i++) {
      View view = getChildAt(i);
      if (view instanceof TextInputLayout) {
        inputLayout = (TextInputLayout) view;
        break;
      }
    }

    // Inflated with a null parent, so layout params from the XML root are dropped and addView
    // supplies default ones; the view is added after all inflated children.
    errorView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.include_code_errortextview, null);
    errorView.setText(errorText);
    addView(errorView);
  }
}
