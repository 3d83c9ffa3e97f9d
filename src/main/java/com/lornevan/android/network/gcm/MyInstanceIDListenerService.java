package com.lornevan.android.network.gcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lornevan.android.network.AuthManager;

/**
 * Class just to override the onTokenRefresh, so that the refreshed token is registered for push
 * messages.
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
  @Override public final void onTokenRefresh() {
    // Fetch updated Instance ID token and register it (if applicable).
    String token = FirebaseInstanceId.getInstance().getToken();

    // The token is registered only if a stored session restores; with no session it is not
    // registered here.
    boolean loggedIn = AuthManager.getInstance().restoreSession();
    if (loggedIn) {
      AuthManager.getInstance().registerPushToken(token);
    }
  }
}
