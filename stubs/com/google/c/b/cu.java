// Stand-in for Guava's Iterables (com.google.common.collect), handing on to Guava.
package com.google.c.b;

import com.google.c.a.Optional;
import com.google.c.a.ap;
import com.google.c.a.z;
import com.google.common.collect.Iterables;

public class cu {
    public static int a(Iterable<?> iterable) {
        return Iterables.size(iterable);
    }

    public static <T> T a(Iterable<T> iterable, int position) {
        return Iterables.get(iterable, position);
    }

    public static <T> T[] a(Iterable<? extends T> iterable, Class<T> type) {
        return Iterables.toArray(iterable, type);
    }

    public static <F, T> Iterable<T> a(Iterable<F> from, z<? super F, ? extends T> function) {
        return Iterables.transform(from, function::apply);
    }

    public static <T> boolean a(Iterable<T> removeFrom, ap<? super T> predicate) {
        return Iterables.removeIf(removeFrom, predicate::apply);
    }

    public static <T> T a(Iterable<? extends T> iterable, ap<? super T> predicate, T defaultValue) {
        return Iterables.find(iterable, predicate::apply, defaultValue);
    }

    public static <T> Iterable<T> b(Iterable<T> unfiltered, ap<? super T> predicate) {
        return Iterables.filter(unfiltered, predicate::apply);
    }

    public static <T> Iterable<T> b(Iterable<T> iterable, int limitSize) {
        return Iterables.limit(iterable, limitSize);
    }

    public static <T> T e(Iterable<? extends T> iterable) {
        return Iterables.getFirst(iterable, null);
    }

    public static <T> Optional<T> e(Iterable<T> iterable, ap<? super T> predicate) {
        return new Optional<>(Iterables.tryFind(iterable, predicate::apply));
    }
}
