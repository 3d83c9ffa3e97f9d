package com.lornevan.android.network.booking;

import com.d.a.c.f.a_2;
import com.google.a.o;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.RemoteSync;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import org.json.JSONArray;

public final class AccountManager$5 implements a_2 {
    final AccountManager accountManager;
    final ApiCallback callback;

    public AccountManager$5(AccountManager accountManager, ApiCallback callback) {
        this.accountManager = accountManager;
        this.callback = callback;
    }

    @Override
    public final void a(JSONArray response) {
        String tag = AccountManager.TAG;
        ResponseUtils.logChunked(response.toString());
        o obj = AuthManager.getInstance().parseArrayResponse(response);
        if (AuthManager.isSuccess(obj)) {
            // Saves the "data" entry as the primary account, then records Add_Card success in
            // analytics before posting done.
            RemoteSync.savePrimaryAccount(obj.e("data"));
            Analytics.with(ReserveApplication.getContext())
                    .track("Add_Card", new Properties().putCategory("Payment").putValue("label", "Success"));
            ResponseUtils.notifyDone(callback);
        } else {
            // Failures are recorded as Add_Card Failure before the error message is posted.
            Analytics.with(ReserveApplication.getContext())
                    .track("Add_Card", new Properties().putCategory("Payment").putValue("label", "Failure"));
            ResponseUtils.showError(callback, response);
        }
    }
}
