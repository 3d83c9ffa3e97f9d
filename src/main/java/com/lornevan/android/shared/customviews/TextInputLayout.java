/*
 * Wraps the support TextInputLayout: it reads an optional underline colour, and after inflation it
 * takes the child EditText, applies the app typeface and tints the field's background. The static
 * attachValidator connects a Validator to any EditText. Text changes tint the underline green or
 * red, Enter runs the validator, and focus changes re-tint the field when a cleared colour is
 * given. Instance methods depend on editText, which is only set in onFinishInflate, so they must
 * be called after inflation.
 */
package com.lornevan.android.shared.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lornevan.android.Attrs;
import com.lornevan.android.R;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.shared.utils.ViewUtils;

/**
 * Class that centralises logic of setting up validations on edit text
 */
public class TextInputLayout extends android.support.design.widget.TextInputLayout {

    /**
     * Null until onFinishInflate runs. setValue, getValue, setTextWatcher and setValidator
     * dereference it.
     */
    private EditText editText;
    private int underlineColor;
    /**
     * Records whether the attribute was given, so the default gold tint is not applied to layouts
     * that never asked for one.
     */
    private boolean hasUnderlineColor;

    public TextInputLayout(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public TextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, Attrs.Styleable.ReserveTextInputLayout, defStyleAttr, 0);
        try {
            if (ta.hasValue(0)) {
                hasUnderlineColor = true;
            }
            // Index 0 holds the underline colour. The reserve_gold default is read but only used
            // when hasValue is true, and in that case the given colour is returned.
            underlineColor = ta.getColor(0,
                    getResources().getColor(R.color.reserve_gold));
        } finally {
            ta.recycle();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // getEditText returns the EditText child added inside this layout. The typeface and tint
        // calls below need it to exist.
        editText = getEditText();
        editText.setTypeface(ViewUtils.loadAppTypeface(getContext()));
        if (hasUnderlineColor) {
            setUnderlineColor(underlineColor);
        }
    }

    /* Class that validates text input. */
    public static class Validator {
        /**
         * The default accepts every value, so fields tint green. Subclasses override this to apply
         * a real rule.
         */
        public boolean validate(String value) {
            return true;
        }
    }

    public void setValue(String value) {
        editText.setText(value);
    }

    public String getValue() {
        return editText.getText().toString();
    }

    private void setUnderlineColor(int color) {
        applyColorFilter(editText, color);
    }

    /**
     * Resolves the colour resource through the application context, so it works for any view, even
     * outside this layout.
     */
    public static void tintView(View view, int colorResourceID) {
        Context context = ReserveApplication.getContext();
        int color = context.getResources().getColor(colorResourceID);
        applyColorFilter(view, color);
    }

    /**
     * SRC_IN replaces the background drawable's colours with the given colour and keeps its shape
     * and alpha, which recolours the underline. The view must have a background drawable.
     */
    private static void applyColorFilter(View view, int color) {
        Drawable background = view.getBackground();
        background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setTextWatcher(final Validator validator) {
        // Passing transparent as the cleared colour is the sentinel that skips the focus listener,
        // so only text-change and Enter handling are attached.
        attachValidator(editText, validator, android.R.color.transparent, null);
    }

    public final void setValidator(Validator validator, int clearedResourceId, View.OnFocusChangeListener listener) {
        attachValidator(editText, validator, clearedResourceId, listener);
    }

    public static void attachValidator(final EditText editText,
                                       final Validator validator,
                                       final int clearedResourceId, final View.OnFocusChangeListener listener) {
        // Text watchers add up on each call, but the key and focus listeners set below replace any
        // earlier ones.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-validates the whole current text and tints it: green when
                // valid, red otherwise.
                String enteredText = editText.getText().toString();
                if (validator.validate(enteredText)) {
                    tintView(editText, R.color.reserve_underline_green);
                } else {
                    tintView(editText, R.color.reserve_underline_red);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /* Enter key triggers validation */
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press runs once. Returning true consumes Enter,
                // so later handlers never see it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            String enteredText = editText.getText().toString();
                            validator.validate(enteredText);
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // The transparent resource id means "no cleared colour", and in that case no focus
        // listener is installed.
        if (android.R.color.transparent != clearedResourceId) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Anything less than 5.0 handle with unique logic
                    if (Build.VERSION.SDK_INT < 21) {
                        if (hasFocus) {
                            editText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String enteredText = editText.getText().toString();

                                    if (validator.validate(enteredText)) {
                                        tintView(editText, R.color.reserve_underline_green);
                                    } else {
                                        tintView(editText, R.color.reserve_underline_red);
                                    }
                                }
                            }, 230);
                        }
                    } else {
                        // On API 21 and up, only an empty field is re-tinted. Gaining focus
                        // validates the empty string; losing focus resets the tint to
                        // clearedResourceId. A non-empty field keeps its current tint.
                        if (editText.getText().length() == 0) {
                            if (hasFocus) {
                                if (validator.validate(editText.getText().toString())) {
                                    tintView(editText, R.color.reserve_underline_green);
                                } else {
                                    tintView(editText, R.color.reserve_underline_red);
                                }
                            } else {
                                tintView(editText, clearedResourceId);
                            }
                        }
                    }
                    // The caller's listener runs after the tinting, in both API branches.
                    if (listener != null) {
                        listener.onFocusChange(view, hasFocus);
                    }
                }
            });
        }
    }
}
