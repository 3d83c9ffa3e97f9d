/*
 * Socket acknowledgement handler for replies whose payload is the data array: the response is
 * logged and parsed by AuthManager, then either passed on as that array or sent to the ApiCallback
 * as an error.
 */
package com.lornevan.android.network.callbacks;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lornevan.android.network.AuthManager;

import org.json.JSONArray;

public abstract class DataElementHandler extends BaseResponseHandler {

    public DataElementHandler(ApiCallback callback) {
        super(callback);
    }

    @Override
    public final void acknowledge(JSONArray response) {
        super.acknowledge(response);
        JsonObject obj = AuthManager.getInstance().parseArrayResponse(response);
        if (AuthManager.isSuccess(obj)) {
            onSuccess(obj.getAsJsonArray("data"));
        } else {
            onError(response);
        }
    }

    public abstract void onSuccess(JsonArray element);

}
