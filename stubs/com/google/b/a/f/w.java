// Stand-in for DateTime (google-http-client): a point in time in milliseconds.
package com.google.b.a.f;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class w {
    private final long value;

    public w(long value) {
        this.value = value;
    }

    public long a() {
        return value;
    }

    public String b() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(new Date(value));
    }
}
