// Stand-in for Guava's FluentIterable (com.google.common.collect), handing on to Guava.
package com.google.c.b;

import com.google.c.a.ap;
import com.google.c.a.z;
import com.google.common.collect.FluentIterable;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class bg<E> {
    private final FluentIterable<E> iterable;

    private bg(FluentIterable<E> iterable) {
        this.iterable = iterable;
    }

    public static <E> bg<E> a(Iterable<E> iterable) {
        return new bg<>(FluentIterable.from(iterable));
    }

    public bg<E> a(ap<? super E> predicate) {
        return new bg<>(iterable.filter(predicate::apply));
    }

    public <T> bg<T> a(z<? super E, T> function) {
        return new bg<>(iterable.transform(function::apply));
    }

    public bg<E> a(int maxSize) {
        return new bg<>(iterable.limit(maxSize));
    }

    public List<E> a(Comparator<? super E> comparator) {
        return iterable.toSortedList(comparator);
    }

    public E[] a(Class<E> type) {
        return iterable.toArray(type);
    }

    public bs<E> b() {
        return new bs<>(iterable.toList());
    }

    public Set<E> c() {
        return iterable.toSet();
    }
}
