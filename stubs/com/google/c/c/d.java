// Stand-in for Guava's Longs (com.google.common.primitives), handing on to Guava.
package com.google.c.c;

import com.google.common.primitives.Longs;

public class d {
    public static int a(long a, long b) {
        return Longs.compare(a, b);
    }
}
