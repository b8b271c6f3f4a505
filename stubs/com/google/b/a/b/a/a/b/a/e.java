// Stand-in for UserRecoverableAuthIOException (google-api-client-android): carries the intent that lets the user fix it.
package com.google.b.a.b.a.a.b.a;

import android.content.Intent;
import java.io.IOException;

public class e extends IOException {
    private final Intent intent;

    public e(Intent intent) {
        super("No account selected");
        this.intent = intent;
    }

    public Intent e() {
        return intent;
    }
}
