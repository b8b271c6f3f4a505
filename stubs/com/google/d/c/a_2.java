// Stand-in for google-rfc-2445's DTBuilder (com.google.ical.util), handing on to it.
package com.google.d.c;

import com.google.d.d.d;
import com.google.ical.util.DTBuilder;

public class a_2 {
    private final DTBuilder builder;

    public a_2(int year, int month, int day) {
        builder = new DTBuilder(year, month, day);
    }

    public d b() {
        return d.of(builder.toDate());
    }
}
