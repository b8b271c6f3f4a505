// Stand-in for GoogleJsonResponseException (google-api-client): an error answer of the service.
package com.google.b.a.b.b;

import java.io.IOException;

public class c extends IOException {
    private final a_2 details;

    public c(a_2 details) {
        super(details.a());
        this.details = details;
    }

    public a_2 a() {
        return details;
    }
}
