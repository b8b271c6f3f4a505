// Stand-in for Guava's Ordering (com.google.common.collect), handing on to Guava.
package com.google.c.b;

import com.google.c.a.z;
import com.google.common.collect.Ordering;
import java.util.Comparator;

public class gq<T> implements Comparator<T> {
    private final Ordering<T> ordering;

    private gq(Ordering<T> ordering) {
        this.ordering = ordering;
    }

    @SuppressWarnings("rawtypes")
    public static <C extends Comparable> gq<C> natural() {
        return new gq<C>(Ordering.<C>natural());
    }

    public <F> gq<F> onResultOf(z<F, ? extends T> function) {
        return new gq<>(ordering.onResultOf(function::apply));
    }

    @Override
    public int compare(T left, T right) {
        return ordering.compare(left, right);
    }
}
