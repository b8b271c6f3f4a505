// Stand-in for Guava's Multimaps (com.google.common.collect), handing on to Guava.
package com.google.c.b;

import com.google.c.a.z;
import com.google.common.collect.Multimaps;

public class gj {
    public static <K, V> gi<K, V> a(Iterable<V> values, z<? super V, K> keyFunction) {
        return new af<>(Multimaps.index(values, keyFunction::apply));
    }
}
