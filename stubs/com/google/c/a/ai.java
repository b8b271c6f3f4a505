// Stand-in for Guava's Objects (com.google.common.base, pre-18 API), handing on to Guava.
package com.google.c.a;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class ai {
    public static boolean a(Object a, Object b) {
        return Objects.equal(a, b);
    }

    public static int a(Object[] objects) {
        return Objects.hashCode(objects);
    }

    public static ToStringHelper a(Class<?> clazz) {
        return new ToStringHelper(MoreObjects.toStringHelper(clazz));
    }

    public static <T> T b(T first, T second) {
        return MoreObjects.firstNonNull(first, second);
    }
}
