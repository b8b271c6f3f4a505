// Stand-in for Guava's ArrayListMultimap (com.google.common.collect), handing on to Guava.
package com.google.c.b;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class af<K, V> implements di<K, V> {
    private final ListMultimap<K, V> map;

    af(ListMultimap<K, V> map) {
        this.map = map;
    }

    public static <K, V> af<K, V> p() {
        return new af<>(ArrayListMultimap.<K, V>create());
    }

    @Override
    public List<V> b(K key) {
        return map.get(key);
    }

    @Override
    public boolean a(K key, Iterable<? extends V> values) {
        return map.putAll(key, values);
    }

    @Override
    public Collection<Map.Entry<K, V>> i() {
        return map.entries();
    }

    @Override
    public int d() {
        return map.size();
    }
}
