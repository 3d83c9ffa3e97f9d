/*
 * Socket acknowledgement handler that, unlike DataObjectHandler, does not unwrap data; a failed
 * reply goes to the ApiCallback through showError.
 */
package com.lornevan.android.network.callbacks;

import com.google.gson.JsonObject;
import com.lornevan.android.network.AuthManager;

import org.json.JSONArray;

/**
 * Passes the whole parsed response object to {@link #onSuccess(JsonObject)} when the request succeeded.
 */
public abstract class ObjectHandler extends BaseResponseHandler {

    public ObjectHandler(ApiCallback callback) {
        super(callback);
    }

    /**
     * Final so subclasses only supply onSuccess; logging and the success check always run first.
     */
    @Override
    public final void acknowledge(JSONArray response) {
        super.acknowledge(response);
        JsonObject obj = AuthManager.getInstance().parseArrayResponse(response);
        if (AuthManager.isSuccess(obj)) {
            onSuccess(obj);
        } else {
            super.onError(response);
        }
    }

    public abstract void onSuccess(JsonObject response);
}
