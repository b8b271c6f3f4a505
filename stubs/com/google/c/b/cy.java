// Stand-in for Guava's Iterators (com.google.common.collect), handing on to Guava.
package com.google.c.b;

import com.google.common.collect.Iterators;
import java.util.Iterator;

public class cy {
    public static int b(Iterator<?> iterator, int numberToAdvance) {
        return Iterators.advance(iterator, numberToAdvance);
    }

    public static <T> Iterator<T> c(Iterator<T> iterator, int limitSize) {
        return Iterators.limit(iterator, limitSize);
    }
}
