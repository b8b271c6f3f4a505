// Stand-in for google-http-client's repackaged Strings, handing on to Guava.
package com.google.b.a.e.a.a.a.a;

import com.google.common.base.Strings;

public class d {
    public static boolean b(String string) {
        return Strings.isNullOrEmpty(string);
    }

    public static String a(String string) {
        return Strings.nullToEmpty(string);
    }
}
