package com.lornevan.android.network.callbacks;

import com.google.a.o;
import com.lornevan.android.network.AuthManager;

import org.json.JSONArray;

/**
 * Passes the whole parsed response object to {@link #onSuccess(o)} when the request succeeded.
 */
public abstract class ObjectHandler extends BaseResponseHandler {

    public ObjectHandler(ApiCallback callback) {
        super(callback);
    }

    @Override
    public final void a(JSONArray response) {
        super.a(response);
        // Unlike DataObjectHandler, onSuccess receives the whole parsed object rather than its
        // "data" entry; failures bypass onError overrides.
        o obj = AuthManager.getInstance().parseArrayResponse(response);
        if (AuthManager.isSuccess(obj)) {
            onSuccess(obj);
        } else {
            super.onError(response);
        }
    }

    public abstract void onSuccess(o response);
}
