/*
 * Base for two-button dialogs whose layout, chosen by getLayoutResId, holds a message TextView and
 * views with ids cancel_button and go_button. onCreate applies the no-title dialog style, reads
 * the message from the arguments and asks the subclass for a ButtonHandler. onCreateView inflates
 * the layout, sends debounced clicks on both buttons to that handler and shows the stored message.
 * The message can come from a string resource id or a plain string, and setMessage works before or
 * after the view exists.
 */
package com.lornevan.android.shared.popupdialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.shared.utils.DebouncedClickListener;

public abstract class BaseCancelGoDialogFragment extends DialogFragment {
    /**
     * Null until onCreateView finds them in the inflated layout; subclasses read them after
     * calling super.onCreateView.
     */
    public View cancelButton;
    public View goButton;

    private TextView messageView;
    private String message;
    private ButtonHandler buttonHandler;

    public static Bundle createArguments(String message) {
        final Bundle args = new Bundle();

        args.putString("message", message);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BidDialog);
        setCancelable(true);
        readArguments(getArguments());

        // Created in onCreate, so it already exists when onCreateView registers the listener that
        // calls into it.
        this.buttonHandler = createButtonHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        /** Set up views **/
        messageView = (TextView) view.findViewById(R.id.message);
        cancelButton = view.findViewById(R.id.cancel_button);
        goButton = view.findViewById(R.id.go_button);

        // Set up click listener; any button other than cancel counts as "go"
        DebouncedClickListener buttonListener = new DebouncedClickListener() {
            @Override
            public final void onDebouncedClick(View v) {
                if (v.getId() == R.id.cancel_button)
                    buttonHandler.onCancel();
                else
                    buttonHandler.onGo();
            }
        };
        cancelButton.setOnClickListener(buttonListener);
        goButton.setOnClickListener(buttonListener);

        // Populate any data
        if (getMessage() != null)
            setMessage(getMessage());

        return view;
    }

    /**
     * Can be called before the view exists: the text is kept in the field, and onCreateView
     * applies it once messageView has been found.
     */
    public final void setMessage(String message) {
        if (messageView != null)
            messageView.setText(message);
        this.message = message;
    }

    /**
     * A messageResID entry wins over a message string; when there are no arguments, message keeps
     * its current value.
     */
    protected void readArguments(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("messageResID"))
                message = getString(bundle.getInt("messageResID"));
            else
                message = bundle.getString("message");
        }
    }

    public String getMessage() { return message; }

    protected abstract int getLayoutResId();

    protected abstract ButtonHandler createButtonHandler();

    /**
     * Inner rather than static, so the default onCancel dismisses the enclosing fragment; onGo has
     * no default.
     */
    public abstract class ButtonHandler {
        public abstract void onGo();

        public void onCancel() { dismiss(); }
    }
}
