// Stand-in for Guava's Sets (com.google.common.collect), handing on to Guava.
package com.google.c.b;

import com.google.common.collect.Sets;
import java.util.Set;

public class hk {
    public static <E> Set<E> a(Iterable<? extends E> elements) {
        return Sets.newLinkedHashSet(elements);
    }
}
