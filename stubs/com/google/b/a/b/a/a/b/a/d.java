// Stand-in for GooglePlayServicesAvailabilityIOException (google-api-client-android).
package com.google.b.a.b.a.a.b.a;

import java.io.IOException;

/**
 * Unlike the library class, which extends UserRecoverableAuthIOException, this one carries no
 * recovery intent and no message.
 */
public class d extends IOException {
    private final int connectionStatusCode;

    public d(int connectionStatusCode) {
        this.connectionStatusCode = connectionStatusCode;
    }

    public int c() {
        return connectionStatusCode;
    }
}
