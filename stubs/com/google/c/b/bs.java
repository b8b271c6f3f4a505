// Stand-in for Guava's ImmutableList (com.google.common.collect), handing on to Guava.
package com.google.c.b;

import com.google.common.collect.ImmutableList;
import java.util.AbstractList;
import java.util.Collection;

public class bs<E> extends AbstractList<E> {
    private final ImmutableList<E> list;

    bs(ImmutableList<E> list) {
        this.list = list;
    }

    public static <E> bs<E> a(Collection<? extends E> elements) {
        return new bs<>(ImmutableList.copyOf(elements));
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
