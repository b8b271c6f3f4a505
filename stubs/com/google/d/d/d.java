// Stand-in for google-rfc-2445's DateValue (com.google.ical.values).
package com.google.d.d;

import com.google.ical.values.DateValue;

public interface d {
    int d();

    int e();

    int f();

    static d of(final DateValue value) {
        return new d() {
            public int d() {
                return value.year();
            }

            public int e() {
                return value.month();
            }

            public int f() {
                return value.day();
            }
        };
    }
}
