package com.lornevan.android.network.callbacks;

import com.google.a.i;
import com.google.a.o;
import com.lornevan.android.network.AuthManager;

import org.json.JSONArray;

public abstract class DataElementHandler extends BaseResponseHandler {

    public DataElementHandler(ApiCallback callback) {
        super(callback);
    }

    @Override
    public final void a(JSONArray response) {
        super.a(response);
        o obj = AuthManager.getInstance().parseArrayResponse(response);
        if (AuthManager.isSuccess(obj)) {
            onSuccess(obj.d("data"));
        } else {
            // Calls the overridable onError, unlike the sibling handlers, so a subclass override
            // replaces the default error report.
            onError(response);
        }
    }

    public abstract void onSuccess(i element);

}
