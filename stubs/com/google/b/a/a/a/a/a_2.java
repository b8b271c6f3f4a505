// Stand-in for AndroidHttp (google-http-client-android).
package com.google.b.a.a.a.a;

import com.google.b.a.c.z;

public class a_2 {
    public static z a() {
        return new z();
    }
}
