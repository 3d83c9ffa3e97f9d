// Stand-in for Google Play services' CommonStatusCodes (no Play services under Robolectric): the
// status codes the stand-ins answer with.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int ERROR = 13;
    public static final int TIMEOUT = 15;
}
