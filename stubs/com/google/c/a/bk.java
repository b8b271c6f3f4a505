// Stand-in for Guava's Strings (com.google.common.base), handing on to Guava.
package com.google.c.a;

import com.google.common.base.Strings;

public class bk {
    public static String a(String string) {
        return Strings.nullToEmpty(string);
    }

    public static boolean c(String string) {
        return Strings.isNullOrEmpty(string);
    }
}
