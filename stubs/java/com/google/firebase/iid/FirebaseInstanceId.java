// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (firebase-iid is not served; real
// tokens come from Google's servers through Play services): the instance token is a random id made on
// the first getToken() of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) token = UUID.randomUUID().toString().replace("-", "");
        return token;
    }
}
