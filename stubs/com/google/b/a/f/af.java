// Stand-in for Lists (google-http-client), handing on to Guava.
package com.google.b.a.f;

import com.google.common.collect.Lists;
import java.util.ArrayList;

public class af {
    public static <E> ArrayList<E> a() {
        return Lists.newArrayList();
    }

    public static <E> ArrayList<E> a(Iterable<? extends E> elements) {
        return Lists.newArrayList(elements);
    }
}
