// Stand-in for Guava's Splitter (com.google.common.base), handing on to Guava.
package com.google.c.a;

import com.google.common.base.Splitter;
import java.util.List;

public class bd {
    private final Splitter splitter;

    private bd(Splitter splitter) {
        this.splitter = splitter;
    }

    public static bd a(char separator) {
        return new bd(Splitter.on(separator));
    }

    public bd b() {
        return new bd(splitter.trimResults());
    }

    public bd a() {
        return new bd(splitter.omitEmptyStrings());
    }

    public bd a(int limit) {
        return new bd(splitter.limit(limit));
    }

    public List<String> a(CharSequence sequence) {
        return splitter.splitToList(sequence);
    }
}
