// Stand-in for google-rfc-2445's WeekdayNum (com.google.ical.values).
package com.google.d.d;

public class be {
    public final int a;
    public final bd b;

    public be(int num, bd wday) {
        this.a = num;
        this.b = wday;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof be && ((be) o).a == a && ((be) o).b == b;
    }

    @Override
    public int hashCode() {
        return a * 53 + b.hashCode();
    }
}
