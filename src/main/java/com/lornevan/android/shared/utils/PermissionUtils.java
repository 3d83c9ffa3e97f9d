/*
 * Maps the two request ids, REQUEST_LOCATION and REQUEST_CALENDAR, to fine location and write
 * calendar permissions, and covers each step of asking for them. requestPermission sends the id as
 * the request code, so the activity's permission result callback gets it back and can pass it to
 * handlePermissionResult, which logs an analytics event and reports whether access was granted.
 * hasPermission checks the current grant. showPermissionRationale shows a Snackbar whose action
 * opens the app's system settings page. Any other id makes these methods do nothing, return false
 * or show an empty message.
 */
package com.lornevan.android.shared.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.lornevan.android.R;

public final class PermissionUtils {
    /**
     * Id to identify a location permission request.
     */
    public static final int REQUEST_LOCATION = 1;

    /**
     * Id to identify a calendar permission request.
     */
    public static final int REQUEST_CALENDAR = 2;

    /**
     * Requests the permission that belongs to the given request id.
     */
    public static void requestPermission(final Activity activity, final int requestId) {
        // Stays null for an unknown id, so that no request is made.
        String permission = null;

        if (requestId == REQUEST_LOCATION) {
            permission = Manifest.permission.ACCESS_FINE_LOCATION;
        } else if (requestId == REQUEST_CALENDAR) {
            permission = Manifest.permission.WRITE_CALENDAR;
        }

        if (permission != null) {
            // The request id doubles as the request code, so the result can be matched to the
            // permission asked for.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
        }
    }

    /**
     * Checks if app has permission for given request.
     */
    public static boolean hasPermission(Context context, final int requestId) {
        boolean hasPermission = false;
        // Before Marshmallow, install-time grants make a runtime check needless, so the else
        // branch reports true. On newer releases an unknown id keeps the default of false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestId == REQUEST_LOCATION) {
                hasPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            } else if (requestId == REQUEST_CALENDAR) {
                hasPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
            }
        } else {
            // assume permission is granted before Marshmallow
            hasPermission = true;
        }

        return hasPermission;
    }

    /**
     * Handles result of a permission request.
     * @return true if permission was granted
     */
    public static boolean handlePermissionResult(int requestId, int[] grantResults) {
        // Granted only when there is exactly one result and it is PERMISSION_GRANTED. An empty
        // array, as from a cancelled dialog, gives false.
        final boolean permissionGranted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        String permissionEvent = "_System_Dialog_" + (permissionGranted ? "Allow" : "Deny") + "_Tapped";
        // Prefixes the event name with the permission. For example, a denied location request
        // gives "Location_System_Dialog_Deny_Tapped". An unknown id leaves the name starting with
        // the underscore.
        if (requestId == REQUEST_LOCATION) {
            permissionEvent = "Location" + permissionEvent;
        } else if (requestId == REQUEST_CALENDAR) {
            permissionEvent = "Calendar" + permissionEvent;
        }
        AnalyticsUtils.trackEvent(permissionEvent, "Permissions");

        return permissionGranted;
    }

    /**
     * Displays an explanation message for not getting the permission.
     */
    public static void showPermissionRationale(final View view, final int requestId) {
        // A null view shows nothing, since the Snackbar needs a view to attach to.
        if (view != null) {
            String message = "";

            if (requestId == REQUEST_LOCATION) {
                message = view.getContext().getString(R.string.location_permission_msg);
            } else if (requestId == REQUEST_CALENDAR) {
                message = view.getContext().getString(R.string.calendar_permission_msg);
            }

            // An unknown id still shows a Snackbar, with an empty message.
            Snackbar snackBar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            snackBar.setActionTextColor(view.getResources().getColor(R.color.reserve_gold));
            snackBar.setAction("Settings", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (requestId == REQUEST_LOCATION) {
                        AnalyticsUtils.trackEvent("Location_System_Settings_Tapped", "Permissions");
                    } else if (requestId == REQUEST_CALENDAR) {
                        AnalyticsUtils.trackEvent("Calendar_System_Settings_Tapped", "Permissions");
                    }

                    // Opens the system app-details screen for this package, where the user can
                    // grant the permission by hand.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + view.getContext().getPackageName()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // NEW_TASK lets startActivity work even when the view's context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                }
            });
            snackBar.show();
        }
    }
}
