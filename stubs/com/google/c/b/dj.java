// Stand-in for Guava's Lists (com.google.common.collect), handing on to Guava.
package com.google.c.b;

import com.google.c.a.z;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class dj {
    public static <E> ArrayList<E> a() {
        return Lists.newArrayList();
    }

    public static <E> ArrayList<E> a(Iterator<? extends E> elements) {
        return Lists.newArrayList(elements);
    }

    public static <T> List<T> a(List<T> list) {
        return Lists.reverse(list);
    }

    public static <E> ArrayList<E> a(Iterable<? extends E> elements) {
        return Lists.newArrayList(elements);
    }

    public static <F, T> List<T> a(List<F> fromList, z<? super F, ? extends T> function) {
        return Lists.transform(fromList, function::apply);
    }
}
