// Stand-in for google-rfc-2445's Weekday (com.google.ical.values).
package com.google.d.d;

public enum bd {
    SU, MO, TU, WE, TH, FR, SA
}
