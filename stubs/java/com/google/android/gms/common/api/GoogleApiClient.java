// Stand-in for Google Play services' GoogleApiClient (no Play services under Robolectric): the
// APIs behind it (the maps, location and places stand-ins) need no service, so connect() always
// succeeds; like the real client it reports onConnected on the main looper, and an auto-managed
// client connects in its activity's onStart and disconnects in onStop.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private boolean connected;
    private boolean connecting;

    GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return; // disconnected before the connection was made
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        /**
         * This stub never calls it, since disconnect only clears the flags; the real client calls
         * it when its service connection is lost.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        /**
         * Failure listeners, including the one given to enableAutoManage, are only stored and
         * never called in this stub, because connect never fails; the real client calls them when
         * a connection fails.
         */
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Api<?>> apis = new ArrayList<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The API is kept only for the non-empty check in build; the real client sets up each
         * added API, but this stub never uses it.
         */
        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener unresolvedConnectionFailedListener) {
            if (clientId < 0) {
                throw new IllegalArgumentException("clientId must be non-negative");
            }
            autoManageActivity = activity;
            if (unresolvedConnectionFailedListener != null) {
                failedListeners.add(unresolvedConnectionFailedListener);
            }
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            final GoogleApiClient client = new GoogleApiClient(context, connectionCallbacks);
            if (autoManageActivity != null) {
                final Activity managed = autoManageActivity;
                client.connect();
                managed.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

                    @Override public void onActivityStarted(Activity activity) {
                        if (activity == managed) client.connect();
                    }

                    @Override public void onActivityResumed(Activity activity) { }

                    @Override public void onActivityPaused(Activity activity) { }

                    @Override public void onActivityStopped(Activity activity) {
                        if (activity == managed) client.disconnect();
                    }

                    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

                    @Override public void onActivityDestroyed(Activity activity) {
                        if (activity == managed) {
                            client.disconnect();
                            managed.getApplication().unregisterActivityLifecycleCallbacks(this);
                        }
                    }
                });
            }
            return client;
        }
    }
}
