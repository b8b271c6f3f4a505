// Stand-in for GsonFactory (google-http-client-gson).
package com.google.b.a.d.a;

import com.google.b.a.d.c;

public class a_2 extends c {
}
