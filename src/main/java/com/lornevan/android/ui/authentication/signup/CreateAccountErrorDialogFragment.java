/*
 * Dialog shown when sign-up fails over an email or phone already in use: Go opens the login
 * screen, cancel closes it with tracking, and the contact-support view sends a support email with
 * the name and email entered on the form. Those two values travel in the fragment arguments and
 * are read back in readArguments.
 */
package com.lornevan.android.ui.authentication.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornevan.android.R;
import com.lornevan.android.shared.popupdialogs.BaseCancelGoDialogFragment;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.SupportEmail;
import com.lornevan.android.ui.authentication.login.LoginActivity;

public class CreateAccountErrorDialogFragment extends BaseCancelGoDialogFragment
{

    private String fullName;
    private String email;

    /**
     * The error message goes into the base arguments; the full name and email are added under
     * their own keys.
     */
    public static CreateAccountErrorDialogFragment newInstance(String errorMessage, String fullname, String email)
    {
        Bundle args = createArguments(errorMessage);
        args.putInt("venueID", -1);
        args.putString("name", fullname);
        args.putString("email", email);

        CreateAccountErrorDialogFragment fragment = new CreateAccountErrorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AnalyticsUtils.trackScreen("Phone Number or Email Already Exists warning modal");

        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.findViewById(R.id.contact_support).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses fullName and email as read from the arguments.
                SupportEmail.sendSupportEmail(getActivity(), fullName, email, null);
            }
        });

        return view;
    }

    @Override
    protected final int getLayoutResId()
    {
        return R.layout.dialog_fragment_create_acct_error;
    }

    @Override
    protected final void readArguments(Bundle args)
    {
        // The base class reads its own arguments first.
        super.readArguments(args);
        args.getInt("venueID");
        fullName = args.getString("name");
        email = args.getString("email");
    }

    @Override
    protected final ButtonHandler createButtonHandler()
    {
        return new ButtonHandler()
        {
            @Override
            public void onGo()
            {
                // Go leads to the login screen, started without extras.
                LoginActivity.start(getActivity());
                AnalyticsUtils.trackEvent("Login button tapped", "Create_Account - Phone Number Already Exists Modal");
            }

            @Override
            public void onCancel()
            {
                // Base cancel behaviour runs before the tap is tracked.
                super.onCancel();

                AnalyticsUtils.trackEvent("Go Back button tapped", "Create_Account - Phone Number Already Exists Modal");

            }
        };
    }

}
