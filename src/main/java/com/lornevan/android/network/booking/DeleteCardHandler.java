/*
 * Handles the server's reply to a card deletion. On success it removes the matching PaymentMethod
 * from the default Realm. It records a Delete_Card analytics event labelled Success or Failure and
 * reports the outcome to the ApiCallback through ResponseUtils.
 */
package com.lornevan.android.network.booking;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.google.gson.JsonObject;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.model.PaymentMethod;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import io.realm.Realm;
import io.realm.RealmObject;

import org.json.JSONArray;

public final class DeleteCardHandler implements Acknowledge {
    final AccountManager accountManager;
    /**
     * Id of the card sent for deletion, matched against the id field of local PaymentMethod rows.
     */
    final int paymentId;
    final ApiCallback callback;

    public DeleteCardHandler(AccountManager accountManager, int cardId, ApiCallback callback) {
        this.accountManager = accountManager;
        this.paymentId = cardId;
        this.callback = callback;
    }

    @Override
    public final void acknowledge(JSONArray response) {
        String tag = AccountManager.TAG;
        ResponseUtils.logChunked(response.toString());
        JsonObject obj = AuthManager.getInstance().parseArrayResponse(response);
        if (AuthManager.isSuccess(obj)) {
            int cardId = paymentId;
            new StringBuilder().append(PaymentMethod.class.getSimpleName()).append(": -1");
            Realm realm = Realm.getDefaultInstance();
            // Only the first match is removed; if no local row exists the realm is just closed and
            // the reply still counts as success.
            RealmObject realmObject = realm.where(PaymentMethod.class).equalTo("id", Integer.valueOf(cardId)).findFirst();
            if (realmObject == null) {
                realm.close();
            } else {
                // Removal runs between beginTransaction() and commitTransaction(); the realm is closed on both branches.
                realm.beginTransaction();
                realmObject.deleteFromRealm();
                realm.commitTransaction();
                realm.close();
            }
            Analytics.with(ReserveApplication.getContext())
                    .track("Delete_Card", new Properties().putCategory("Payment").putValue("label", "Success"));
            // Done is posted after the local delete has been committed, so the callback runs with
            // the card already gone from Realm.
            ResponseUtils.notifyDone(callback);
        } else {
            Analytics.with(ReserveApplication.getContext())
                    .track("Delete_Card", new Properties().putCategory("Payment").putValue("label", "Failure"));
            ResponseUtils.showError(callback, response);
        }
    }
}
