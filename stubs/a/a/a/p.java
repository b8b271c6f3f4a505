// Stand-in for joda-time's LocalDate (org.joda.time), handing on to joda-time.
package a.a.a;

import java.util.Date;
import org.joda.time.LocalDate;

public class p {
    public final LocalDate value;

    public p(LocalDate value) {
        this.value = value;
    }

    public static p a(Date date) {
        return new p(LocalDate.fromDateFields(date));
    }

    public DateTime d() {
        return new DateTime(value.toDateTimeAtStartOfDay());
    }
}
