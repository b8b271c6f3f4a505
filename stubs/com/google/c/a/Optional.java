// Stand-in for Guava's Optional (com.google.common.base), handing on to Guava.
package com.google.c.a;

public class Optional<T> {
    private final com.google.common.base.Optional<T> optional;

    public Optional(com.google.common.base.Optional<T> optional) {
        this.optional = optional;
    }

    public T b() {
        return optional.orNull();
    }
}
