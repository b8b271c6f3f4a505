// Stand-in for Guava's Predicate (com.google.common.base).
package com.google.c.a;

public interface ap<T> {
    boolean apply(T input);
}
