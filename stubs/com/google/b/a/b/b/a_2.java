// Stand-in for GoogleJsonError (google-api-client).
package com.google.b.a.b.b;

public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
