// Stand-in for Guava's Multimap (com.google.common.collect).
package com.google.c.b;

import java.util.List;

public interface gi<K, V> {
    List<V> b(K key);
}
