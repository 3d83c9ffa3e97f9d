package com.lornevan.android.ui.account.models;

import android.text.TextUtils;

import com.google.a.f;
import com.google.a.o;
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
    public final SuspendedAccountHelper.SuspensionReason suspension;
    public final float tipRate;
    private final float creditBalance;
    private final String language;
    private Date createdAt;
    private Date updatedAt;
    private Date verifiedAt;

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
        // A reason is built only when suspended is true and getVenueHours returns text; otherwise
        // suspension is null.
        suspension = suspended && !TextUtils.isEmpty(account.getVenueHours())
                ? SuspendedAccountHelper.parseSuspensionReason(suspended, new f().a(account.getVenueHours(), o.class))
                : null;

        // profileImage is never null here: with no getVenueNotes text an empty Image is used.
        if (!TextUtils.isEmpty(account.getVenueNotes())) {
            o image = new f().a(account.getVenueNotes(), o.class);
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
     * This constructor leaves createdAt, updatedAt and verifiedAt null, and calls
     * parseSuspensionReason even when suspended is false.
     */
    public Account(o accountObject) {
        email = getString(accountObject.b("email"));
        firstName = getString(accountObject.b("firstName"));
        lastName = getString(accountObject.b("lastName"));
        phone = getString(accountObject.b("phone"));
        language = getString(accountObject.b("language"));
        postalCode = getString(accountObject.b("postalCode"));
        tipRate = getFloat(accountObject.b("tipRate"));
        id = getInt(accountObject.b("id"));
        creditBalance = getFloat(accountObject.b("creditBalance"));
        inviteCode = getString(accountObject.b("inviteCode"));
        loyaltyLevel = getString(accountObject.b("loyaltyLevel"));
        suspended = getBoolean(accountObject.b("suspended"));
        suspension = SuspendedAccountHelper.parseSuspensionReason(suspended, accountObject.e("reasons"));

        // The image is read only when the value is an o instance; anything else, including a
        // missing key, yields an empty Image.
        if (accountObject.b("profileImage") != null && accountObject.b("profileImage") instanceof o) {
            profileImage = new Image(accountObject.b("profileImage").i());
        } else {
            profileImage = new Image();
        }
    }

    /**
     * A null part prints as "null", and an empty last name leaves a trailing space.
     */
    public final String getFullName() {
        return firstName + " " + lastName;
    }
}
