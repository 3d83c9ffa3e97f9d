/*
 * Holds a user account read either from a Venue record or from a JSON object. The profile image is
 * always set, and the suspension reason is resolved through SuspendedAccountHelper. Date fields
 * are filled only from non-empty source strings and otherwise stay null. getFullName joins the two
 * name parts for display.
 */
package com.lornevan.android.ui.account.models;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lornevan.android.model.Venue;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.models.Model;
import com.lornevan.android.ui.account.suspension.SuspendedAccountHelper;

public final class Account extends Model {

    public final Image profileImage;
    public final String email;
    public final String firstName;
    public final int id;
    public final String inviteCode;
    public final String lastName;
    public final String loyaltyLevel;
    public final String phone;
    public final String postalCode;
    public final boolean suspended;
    /**
     * In the Venue path this is null unless the account is suspended and carries a reasons string;
     * in the JSON path it is whatever parseSuspensionReason returns.
     */
    public final SuspendedAccountHelper.SuspensionReason suspension;
    public final float tipRate;
    private final float creditBalance;
    private final String language;
    private Date createdAt;
    private Date updatedAt;
    private Date verifiedAt;

    /**
     * Fields take their values from the Venue getters exactly as assigned below; strings that hold
     * JSON are parsed with Gson.
     */
    public Account(Venue account) {
        id = account.getVenueIndex();
        email = account.getVenueName();
        firstName = account.getVenueAddress();
        lastName = account.getVenuePhone();
        phone = account.getVenueEmail();
        language = account.getVenueCity();
        tipRate = account.getVenueLatitude();
        postalCode = account.getVenueCategory();
        creditBalance = account.getVenueRating();
        inviteCode = account.getVenueTags();
        loyaltyLevel = account.getVenueMenu();
        suspended = account.isClosed();
        // The hours string is parsed as JSON only when the account is suspended and the string is
        // non-empty; otherwise suspension is null.
        suspension = suspended && !TextUtils.isEmpty(account.getVenueHours())
                ? SuspendedAccountHelper.parseSuspensionReason(suspended, new Gson().fromJson(account.getVenueHours(), JsonObject.class))
                : null;

        // The notes string holds the image JSON; when it is empty an empty Image is used, so
        // profileImage is never null.
        if (!TextUtils.isEmpty(account.getVenueNotes())) {
            JsonObject image = new Gson().fromJson(account.getVenueNotes(), JsonObject.class);
            profileImage = new Image(image);
        } else {
            profileImage = new Image();
        }
        if (!TextUtils.isEmpty(account.getVenueDressCode())) {
            createdAt = new Date(account.getVenueDressCode());
        }
        if (!TextUtils.isEmpty(account.getVenueParking())) {
            updatedAt = new Date(account.getVenueParking());
        }
        if (!TextUtils.isEmpty(account.getVenueAccess())) {
            verifiedAt = new Date(account.getVenueAccess());
        }

    }

    /**
     * Reads each value by its key through the Model helper getters.
     */
    public Account(JsonObject accountObject) {
        email = getString(accountObject.get("email"));
        firstName = getString(accountObject.get("firstName"));
        lastName = getString(accountObject.get("lastName"));
        phone = getString(accountObject.get("phone"));
        language = getString(accountObject.get("language"));
        postalCode = getString(accountObject.get("postalCode"));
        tipRate = getFloat(accountObject.get("tipRate"));
        id = getInt(accountObject.get("id"));
        creditBalance = getFloat(accountObject.get("creditBalance"));
        inviteCode = getString(accountObject.get("inviteCode"));
        loyaltyLevel = getString(accountObject.get("loyaltyLevel"));
        suspended = getBoolean(accountObject.get("suspended"));
        // The reasons value is passed only when it is a JsonObject; any other type or a missing
        // key passes null, together with the suspended flag.
        suspension = SuspendedAccountHelper.parseSuspensionReason(suspended,
                accountObject.get("reasons") instanceof JsonObject ? accountObject.getAsJsonObject("reasons") : null);

        // The image is read only when the value is a JsonObject; anything else, including a
        // missing key, yields an empty Image.
        if (accountObject.get("profileImage") != null && accountObject.get("profileImage") instanceof JsonObject) {
            profileImage = new Image(accountObject.get("profileImage").getAsJsonObject());
        } else {
            profileImage = new Image();
        }
    }

    /**
     * Joins the parts with one space, e.g. "Jo" and "Lee" give "Jo Lee"; a null part prints as
     * "null".
     */
    public final String getFullName() {
        return firstName + " " + lastName;
    }
}
