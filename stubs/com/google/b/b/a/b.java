// Stand-in for Tasks.Builder (google-api-services-tasks): keeps the credential for the client it builds.
package com.google.b.b.a;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

public class b {
    private final com.google.b.a.b.a.a.b.a.a_2 credential;

    public b(HttpTransport transport, JsonFactory jsonFactory, com.google.b.a.b.a.a.b.a.a_2 credential) {
        this.credential = credential;
    }

    public b i(String applicationName) {
        return this;
    }

    public a_2 a() {
        return new a_2(credential);
    }
}
