// Stand-in for Guava's Maps (com.google.common.collect), handing on to Guava.
package com.google.c.b;

import com.google.common.collect.Maps;
import java.util.Map;

public class fz {
    public static <K, V> Map<K, V> c() {
        return Maps.newHashMap();
    }

    public static <K, V> Map<K, V> d() {
        return Maps.newLinkedHashMap();
    }
}
