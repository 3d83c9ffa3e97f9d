package com.lornevan.android.network.callbacks;

import android.content.Intent;

/**
 * Result of one API call. Every result is posted to the main looper (ResponseUtils), so both
 * methods run on the main thread.
 */
public interface ApiCallback {

    /**
     * The call succeeded; the extras carry what the handler read from the reply.
     */
    void onSuccess(Intent data);

    /**
     * The call failed; code is one of {@link ErrorCode}, message the server's "message" text or a
     * local fallback.
     */
    void onError(int code, String message);

    /**
     * Codes passed to {@link #onError(int, String)}.
     */
    interface ErrorCode {
        int ERROR = 1;
        int SUSPENDED = 2;
        int NOT_CONNECTED = 3;
        int CONNECTION_ERROR = 4;
        int CANCELLATION_ERROR = 5;
        int ACCOUNT_SUSPENDED = 6;
        int UNAUTHORIZED = 7;
        int SERVER_ERROR = 8;
    }
}
