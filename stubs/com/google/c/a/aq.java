// Stand-in for Guava's Predicates (com.google.common.base), handing on to Guava.
package com.google.c.a;

import com.google.common.base.Predicates;

public class aq {
    public static <T> ap<T> a(ap<? super T> first, ap<? super T> second) {
        return Predicates.<T>and(first::apply, second::apply)::apply;
    }

    public static ap<Object> a(Class<?> clazz) {
        return Predicates.instanceOf(clazz)::apply;
    }

    public static <T> ap<T> a(T target) {
        return Predicates.equalTo(target)::apply;
    }
}
