// Stand-in for GoogleAuthException (Play services auth).
package com.google.android.gms.auth;

public class d extends Exception {
    public d(String message) {
        super(message);
    }
}
