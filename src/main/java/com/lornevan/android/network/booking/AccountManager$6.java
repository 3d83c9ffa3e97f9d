package com.lornevan.android.network.booking;

import com.d.a.c.f.a_2;
import com.google.a.o;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.RemoteSync;

import org.json.JSONArray;

public final class AccountManager$6 implements a_2 {
    final AccountManager accountManager;
    final ApiCallback callback;

    public AccountManager$6(AccountManager accountManager, ApiCallback callback) {
        this.accountManager = accountManager;
        this.callback = callback;
    }

    @Override
    public final void a(JSONArray response) {
        String tag = AccountManager.TAG;
        ResponseUtils.logChunked(response.toString());
        o obj = AuthManager.getInstance().parseArrayResponse(response);
        if (AuthManager.isSuccess(obj)) {
            // Same flow as adding a card but with no analytics events: the "data" entry becomes
            // the primary account, then done is posted.
            RemoteSync.savePrimaryAccount(ResponseUtils.extractData(obj));
            ResponseUtils.notifyDone(callback);
        } else {
            ResponseUtils.showError(callback, response);
        }
    }
}
