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
     * Codes passed to {@link #onError(int, String)}. ResponseUtils reports a server's error reply
     * as ERROR, a suspended account as SUSPENDED and a missing socket as NOT_CONNECTED; the other
     * names are the ones screens test for, and stand for the same cases.
     */
    interface ErrorCode {
        int ERROR = 1;
        int SUSPENDED = 2;
        int NOT_CONNECTED = 3;
        int UNAUTHORIZED = 4;
        /** A server's error reply, whose message ReserveActivity.showErrorDialog shows. */
        int SERVER_ERROR = ERROR;
        /** A failed cancel is a server's error reply to it. */
        int CANCELLATION_ERROR = ERROR;
        int ACCOUNT_SUSPENDED = SUSPENDED;
        int CONNECTION_ERROR = NOT_CONNECTED;
    }
}
