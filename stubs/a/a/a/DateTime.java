// Stand-in for joda-time's DateTime (org.joda.time), handing on to joda-time.
package a.a.a;

import java.util.Date;

public class DateTime {
    private final org.joda.time.DateTime value;

    DateTime(org.joda.time.DateTime value) {
        this.value = value;
    }

    public Date e() {
        return value.toDate();
    }
}
