// Stand-in for Tasks.Builder (google-api-services-tasks): keeps the credential for the client it builds.
package com.google.b.b.a;

import com.google.b.a.c.z;
import com.google.b.a.d.c;

public class b {
    private final com.google.b.a.b.a.a.b.a.a_2 credential;

    public b(z transport, c jsonFactory, com.google.b.a.b.a.a.b.a.a_2 credential) {
        this.credential = credential;
    }

    public b i(String applicationName) {
        return this;
    }

    public a_2 a() {
        return new a_2(credential);
    }
}
