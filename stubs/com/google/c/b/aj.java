// Stand-in for Guava's Collections2 (com.google.common.collect), handing on to Guava.
package com.google.c.b;

import com.google.c.a.ap;
import com.google.common.collect.Collections2;
import java.util.Collection;

public class aj {
    public static <E> Collection<E> a(Collection<E> unfiltered, ap<? super E> predicate) {
        return Collections2.filter(unfiltered, predicate::apply);
    }
}
