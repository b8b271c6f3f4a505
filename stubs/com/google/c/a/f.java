// Stand-in for Guava's CharMatcher (com.google.common.base), handing on to Guava.
package com.google.c.a;

import com.google.common.base.CharMatcher;

public class f {
    private final CharMatcher matcher;

    private f(CharMatcher matcher) {
        this.matcher = matcher;
    }

    public static f a(CharSequence chars) {
        return new f(CharMatcher.anyOf(chars));
    }

    public int b(CharSequence sequence) {
        return matcher.indexIn(sequence);
    }
}
