/*
 * A TextInputEditText with a visibility icon at its end that toggles password masking when tapped.
 * init installs the view as its own touch listener and shows the inactive icon. onTouch hit-tests
 * the icon area, flips the password variation bits in the input type, and calls updateIcon to show
 * the icon for the new state. isPasswordVisible reads the state from those same bits.
 */
package com.lornevan.android.shared.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lornevan.android.R;

public class PasswordEditText extends TextInputEditText implements View.OnTouchListener {

  public Drawable visibilityOffIcon;
  public Drawable visibilityOnIcon;
  public Drawable inactiveIcon;
  private Drawable currentIcon;
  private PasswordEditText.OnPasswordVisibilityChangedListener visibilityListener;

  public PasswordEditText(Context context) {
    super(context);
    init();
  }

  public PasswordEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public final boolean hasValidLength() {
    // Five or more characters count as valid; "abcd" does not.
    return this.getText().length() > 4;
  }

  public void setOnPasswordVisibilityChangedListener(PasswordEditText.OnPasswordVisibilityChangedListener listener) {
    this.visibilityListener = listener;
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public boolean onTouch(View v, MotionEvent event) {
    Drawable[] compoundDrawables = this.getCompoundDrawables();
    if (compoundDrawables != null && compoundDrawables[2] != null) {
      // The icon area starts at the width minus right padding and current icon width. For example,
      // width 600, padding 24 and icon 48 give 528, so a touch at x 540 hits it.
      int compareValue = this.getWidth() - this.getPaddingRight() - this.currentIcon.getIntrinsicWidth();
      if (event.getX() > compareValue) {
        // Every event inside the area is consumed so the gesture reaches ACTION_UP, but only the
        // up event toggles.
        if (event.getAction() == MotionEvent.ACTION_UP) {
          int inputType = this.getInputType();
          boolean passwordVisible = this.isPasswordVisible();
          if (hasFlag(inputType, InputType.TYPE_CLASS_NUMBER)) {
            inputType = passwordVisible ? inputType & ~InputType.TYPE_NUMBER_VARIATION_PASSWORD : inputType | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
          } else {
            // & binds tighter than |, so masked CLASS_TEXT | VARIATION_PASSWORD becomes CLASS_TEXT
            // | VARIATION_VISIBLE_PASSWORD, and the other branch does the reverse.
            inputType = passwordVisible ? inputType & ~InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
              inputType & ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD;
          }

          // The cursor start is saved around the input type change and restored, so a selected
          // range collapses to its start.
          int selectionStart = this.getSelectionStart();
          this.setInputType(inputType);
          this.setSelection(selectionStart);
          this.updateIcon(false);
          this.requestFocus();
        }

        return true;
      }
    }

    return false;
  }

  private void init() {
    this.setOnTouchListener(this);
    visibilityOffIcon = getContext().getResources().getDrawable(R.drawable.icon_visibility_off_inactive);
    visibilityOnIcon = getContext().getResources().getDrawable(R.drawable.icon_visibility_on_active);
    inactiveIcon = getContext().getResources().getDrawable(R.drawable.icon_visibility_inactive);
    this.updateIcon(true);
  }

  /**
   * Keeps the other three compound drawables and replaces only the end one. currentIcon is updated
   * even when the inactive icon is shown, and onTouch uses its width for hit-testing.
   */
  public final void updateIcon(boolean inactive) {
    Drawable[] d = this.getCompoundDrawables();
    if (d == null || d.length < 4) {
      d = new Drawable[4];
    }

    if (this.isPasswordVisible()) {
      this.currentIcon = visibilityOnIcon;
    } else {
      this.currentIcon = visibilityOffIcon;
    }

    this.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], (inactive ? inactiveIcon : this.currentIcon), d[3]);
  }

  private boolean isPasswordVisible() {
    int inputType = this.getInputType();
    // Returns true while the text is masked: the text password variation without the
    // visible-password bit, or the number class with the number password variation.
    boolean isHidden = hasFlag(inputType, InputType.TYPE_TEXT_VARIATION_PASSWORD) && !hasFlag(inputType, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    boolean isVisible = hasFlag(inputType, InputType.TYPE_CLASS_NUMBER) && hasFlag(inputType, InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    return isHidden || isVisible;
  }

  private static boolean hasFlag(int value, int flag) {
    return (value & flag) == flag;
  }

  public interface OnPasswordVisibilityChangedListener {

  }
}
