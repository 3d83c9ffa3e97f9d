/*
 * A ViewPager whose swiping can be switched off: while pagingEnabled is false, both touch hooks
 * return false without consulting the superclass, so swipes neither move pages nor get intercepted
 * from children.
 */
package com.lornevan.android.shared.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
  private boolean pagingEnabled = true;

  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return this.pagingEnabled && super.onTouchEvent(ev);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return this.pagingEnabled && super.onInterceptTouchEvent(ev);
  }

  public void setPagingEnabled(boolean b) {
    this.pagingEnabled = b;
  }
}
