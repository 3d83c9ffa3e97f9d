package com.lornevan.android.network.callbacks;

import com.lornevan.android.network.booking.ResponseUtils;

import org.json.JSONArray;

/**
 * Base socket callback: logs every response and reports failed responses to the {@link ApiCallback}.
 */
abstract class BaseResponseHandler implements com.koushikdutta.async.http.socketio.Acknowledge {

    private final ApiCallback callback;

    BaseResponseHandler(ApiCallback callback) {
        this.callback = callback;
    }

    /**
     * Only logs the raw response; subclasses decide whether it counts as success.
     */
    @Override
    public void acknowledge(JSONArray response) {
        ResponseUtils.logChunked(response.toString());
    }

    /**
     * Overridable; DataElementHandler routes its failures through this method, so an override
     * there changes how its errors are reported.
     */
    public void onError(JSONArray response) {
        ResponseUtils.logChunked2(response.toString());
        ResponseUtils.showError(callback, response);
    }
}
