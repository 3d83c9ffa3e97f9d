/*
 * Socket acknowledgement handler for replies whose payload is the data object: after logging and
 * parsing, a successful reply's data member goes to onSuccess, and any other reply is reported as
 * an error.
 */
package com.lornevan.android.network.callbacks;

import com.google.gson.JsonObject;
import com.lornevan.android.network.AuthManager;

import org.json.JSONArray;

public abstract class DataObjectHandler extends BaseResponseHandler {

    public DataObjectHandler(ApiCallback callback) {
        super(callback);
    }

    @Override
    public final void acknowledge(JSONArray response) {
        super.acknowledge(response);
        JsonObject obj = AuthManager.getInstance().parseArrayResponse(response);
        if (AuthManager.isSuccess(obj)) {
            onSuccess(obj.getAsJsonObject("data"));
        } else {
            super.onError(response);
        }
    }

    public abstract void onSuccess(JsonObject root);
}
