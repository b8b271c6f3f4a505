// Stand-in for Guava's Function (com.google.common.base).
package com.google.c.a;

public interface z<F, T> {
    T apply(F input);
}
