/*
 * Asks the user, in a title-less dialog that can be cancelled, whether to go on to the system
 * location permission request. Accepting logs an analytics event and requests the permission with
 * request code 1. Declining, or cancelling the dialog, logs a different event, saves the current
 * time in preferences and reports an empty permission result under the same code to the activity.
 * In both cases the dialog then dismisses itself.
 */
package com.lornevan.android.ui.venues.lists;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lornevan.android.R;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.PermissionUtils;
import com.lornevan.android.ui.bookings.open.YoureConfirmedFragment;

import java.util.Calendar;

public class LocationPermissionDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BidDialog);
        // Cancelling with the back button or an outside tap reaches onCancel, which counts as a
        // decline.
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_location_permission_dialog, container, false);
        Button cancelButton = (Button) root.findViewById(R.id.cancel_button);
        Button nevermindButton = (Button) root.findViewById(R.id.nevermind_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Despite its name, this button is the one that starts the permission request.
              onPermissionChoice(true);
            }
        });

        nevermindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPermissionChoice(false);
            }
        });

        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Only a YoureConfirmedFragment target is told when the dialog appears; any other target
        // gets no show listener.
        if (getTargetFragment() instanceof YoureConfirmedFragment) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ((YoureConfirmedFragment)getTargetFragment()).onLocationPermissionDialogShown();
                }
            });
        }

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onPermissionChoice(false);
    }

    private void onPermissionChoice(boolean wantsToChoosePermission) {
        if (wantsToChoosePermission) {
            AnalyticsUtils.trackEvent("Location_Modal_Yes_Tapped", "Permissions");

            PermissionUtils.requestPermission(getActivity(), 1);
        } else {
            AnalyticsUtils.trackEvent("Location_Modal_Not_Now_Tapped", "Permissions");

            AppPreferences appPrefs = AppPreferences.getInstance();
            // The time is stored as an ISO 8601 string under the "savedLocationAsking" key.
            Date now = new Date(Calendar.getInstance());
            SharedPreferences.Editor prefsEditor = appPrefs.prefs.edit();

            // remember when the user declined to be asked
            prefsEditor.putString("savedLocationAsking", now.getISO8601Format());

            prefsEditor.apply();

            // Empty permission and result arrays are sent under request code 1, the same code used
            // when accepting. This lets the activity handle a decline through its ordinary
            // permission-result path.
            getActivity().onRequestPermissionsResult(1, new String[]{}, new int[]{});
        }

        dismiss();
    }
}
