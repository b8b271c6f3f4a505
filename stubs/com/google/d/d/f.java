// Stand-in for google-rfc-2445's Frequency (com.google.ical.values).
package com.google.d.d;

public enum f {
    SECONDLY, MINUTELY, HOURLY, DAILY, WEEKLY, MONTHLY, YEARLY
}
