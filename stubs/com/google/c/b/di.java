// Stand-in for Guava's ListMultimap (com.google.common.collect).
package com.google.c.b;

import java.util.Collection;
import java.util.Map;

public interface di<K, V> extends gi<K, V> {
    boolean a(K key, Iterable<? extends V> values);

    Collection<Map.Entry<K, V>> i();

    int d();
}
