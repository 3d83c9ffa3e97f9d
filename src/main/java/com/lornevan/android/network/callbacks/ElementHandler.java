package com.lornevan.android.network.callbacks;

import com.google.gson.JsonArray;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.booking.ResponseUtils;

import org.json.JSONArray;

public abstract class ElementHandler extends BaseResponseHandler {

    public ElementHandler(ApiCallback callback) {
        super(callback);
    }

    @Override
    public final void acknowledge(JSONArray response) {
        super.acknowledge(response);
        // Checks with isValidJson instead of isSuccess, so any parsed result that is non-null and
        // not a JsonNull counts as success.
        JsonArray root = AuthManager.getInstance().parseJsonElement(response);
        if (ResponseUtils.isValidJson(root)) {
            onSuccess(root);
        } else {
            super.onError(response);
        }
    }

    public abstract void onSuccess(JsonArray jsonElement);
}
