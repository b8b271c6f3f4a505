// Stand-in for Guava's Joiner (com.google.common.base), handing on to Guava.
package com.google.c.a;

import com.google.common.base.Joiner;

public class aa {
    private final Joiner joiner;

    private aa(Joiner joiner) {
        this.joiner = joiner;
    }

    public static aa a(String separator) {
        return new aa(Joiner.on(separator));
    }

    public aa a() {
        return new aa(joiner.skipNulls());
    }

    public String a(Iterable<?> parts) {
        return joiner.join(parts);
    }
}
