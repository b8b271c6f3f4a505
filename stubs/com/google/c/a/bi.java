// Stand-in for Guava's Stopwatch (com.google.common.base), handing on to Guava.
package com.google.c.a;

import com.google.common.base.Stopwatch;
import java.util.concurrent.TimeUnit;

public class bi {
    private final Stopwatch stopwatch = Stopwatch.createStarted();

    public static bi a() {
        return new bi();
    }

    public bi c() {
        stopwatch.stop();
        return this;
    }

    public long a(TimeUnit unit) {
        return stopwatch.elapsed(unit);
    }
}
