// Stand-in for joda-time's DateTimeZone (org.joda.time), handing on to joda-time.
package a.a.a;

import org.joda.time.DateTimeZone;

public class i {
    public final DateTimeZone value;

    private i(DateTimeZone value) {
        this.value = value;
    }

    public static i a() {
        return new i(DateTimeZone.getDefault());
    }
}
