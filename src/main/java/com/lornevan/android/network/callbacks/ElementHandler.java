package com.lornevan.android.network.callbacks;

import com.google.a.i;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.booking.ResponseUtils;

import org.json.JSONArray;

public abstract class ElementHandler extends BaseResponseHandler {

    public ElementHandler(ApiCallback callback) {
        super(callback);
    }

    @Override
    public final void a(JSONArray response) {
        super.a(response);
        // Checks with isValidJson instead of isSuccess, so any parsed result that is non-null and
        // not an n counts as success.
        i root = AuthManager.getInstance().parseJsonElement(response);
        if (ResponseUtils.isValidJson(root)) {
            onSuccess(root);
        } else {
            super.onError(response);
        }
    }

    public abstract void onSuccess(i jsonElement);
}
