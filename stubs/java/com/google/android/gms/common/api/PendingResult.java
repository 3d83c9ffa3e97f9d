// Stand-in for Google Play services' PendingResult (no Play services under Robolectric): the
// result is worked out by the given Callable, at once in await (off the main thread, as with the
// real one) or posted to the main looper for setResultCallback.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final Callable<R> work;
    private R result;

    public PendingResult(Callable<R> work) {
        this.work = work;
    }

    public final synchronized R await() {
        if (result == null) {
            try {
                result = work.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    public final R await(long time, TimeUnit unit) {
        return await();
    }

    public final void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(await());
            }
        });
    }
}
