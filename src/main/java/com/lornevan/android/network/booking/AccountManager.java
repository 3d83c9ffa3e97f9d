/*
 * Loads and updates the signed-in consumer's account over the socket client inherited from
 * ResponseUtils, and keeps the result on the device. The fetch and update replies are parsed by
 * AuthManager and turned into an Account. That Account is saved to AppPreferences and RemoteSync,
 * and its id goes into accountId, which hasNoAccount reads. fetchAccount can join a batch counted
 * down through pendingCount, so only the last tracked success reports done. Outcomes handled here
 * reach the ApiCallback through ResponseUtils, which posts them to the main thread.
 */
package com.lornevan.android.network.booking;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.google.gson.JsonObject;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.network.callbacks.ObjectHandler;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.session.RemoteSync;
import com.lornevan.android.model.Venue;
import com.lornevan.android.ui.account.models.Account;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import org.json.JSONArray;

public class AccountManager extends ResponseUtils {

    private static AccountManager instance;
    static final String TAG = AccountManager.class.getSimpleName();
    /**
     * Only decremented here, so it must hold the batch size before tracked fetches start; for
     * example 2 drops to 1 on the first success and to 0 on the second, which alone notifies done.
     */
    public int pendingCount;
    /**
     * -1 means no account has been loaded yet; it is replaced by Account.id after a successful
     * fetch or profile update.
     */
    public int accountId = -1;

    public static AccountManager getInstance() {
        // Created lazily on the first call; the private constructor leaves this the only way to
        // get an instance.
        if (instance == null) instance = new AccountManager();
        return instance;
    }

    private AccountManager() {
    }

    public final void fetchAccount(final boolean trackPending, final ApiCallback callback) {
        client.emit("get", "/mobile/consumer/me", "", new Acknowledge() {
            @Override
            public final void acknowledge(JSONArray response) {
                ResponseUtils.logChunked(response.toString());
                JsonObject obj = AuthManager.getInstance().parseArrayResponse(response);
                if (AuthManager.isSuccess(obj)) {
                    Account account = new Account(obj);
                    AppPreferences.getInstance().saveUser(account);
                    accountId = account.id;
                    RemoteSync.saveObject(Venue.class, obj);
                    // With trackPending the callback only hears once the counter reaches zero,
                    // while a failed reply skips the counter and reports the error right away.
                    if (trackPending) {
                        pendingCount--;
                        if (pendingCount == 0) notifyDone(callback);
                    } else {
                        ResponseUtils.notifyDone(callback);
                    }
                } else {
                    ResponseUtils.showError(callback, response);
                }
            }
        }, callback);
    }

    /**
     * Fetches the current user account and notifies the callback whether the account is suspended.
     */
    public final void refreshAccountState(final ApiCallback callback) {
        // Unlike fetchAccount, neither AppPreferences nor accountId is updated; a suspended
        // account goes to onError with the SUSPENDED code.
        client.emit("get", "/mobile/consumer/me", "", new ObjectHandler(callback) {
            @Override
            public final void onSuccess(JsonObject response) {
                Account account = new Account(response);
                RemoteSync.saveObject(Venue.class, response);
                if (account.suspended) notifyFailure(callback);
                else notifyDone(callback);
            }
        }, callback);
    }

    // PROFILE -----------------------------------------------------------------------------------

    public final void updateProfile(String firstName, String lastName, String email, String phoneNumber, String zipCode, final ApiCallback callback) {
        JsonObject body = new JsonObject();
        // Null arguments are left out, so only the given fields are sent; zipCode goes out as
        // postalCode and phoneNumber as phone.
        if (firstName != null) body.addProperty("firstName", firstName);
        if (lastName != null) body.addProperty("lastName", lastName);
        if (email != null) body.addProperty("email", email);
        if (zipCode != null) body.addProperty("postalCode", zipCode);
        if (phoneNumber != null) body.addProperty("phone", phoneNumber);
        client.emit("put", "/mobile/consumer/me", body.toString(), new Acknowledge() {
            @Override
            public final void acknowledge(JSONArray response) {
                ResponseUtils.logChunked(response.toString());
                JsonObject obj = AuthManager.getInstance().parseArrayResponse(response);
                if (AuthManager.isSuccess(obj)) {
                    // The update reply nests the account under data, whereas fetchAccount passes
                    // its parsed reply to Account whole.
                    obj = ResponseUtils.extractData(obj);
                    Account account = new Account(obj);
                    AppPreferences.getInstance().saveUser(account);
                    accountId = account.id;
                    RemoteSync.saveObject(Venue.class, obj);
                    Analytics.with(ReserveApplication.getContext()).track("Save_Profile", new Properties().putCategory("Account").putValue("label", "Success"));
                    ResponseUtils.notifyDone(callback);
                } else {
                    ResponseUtils.showError(callback, response);
                }
            }
        }, callback);
    }

    public final boolean hasNoAccount() {
        return accountId == -1;
    }
}
