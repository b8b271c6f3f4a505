// Stand-in for HttpTransport (google-http-client); the Tasks client here runs in memory, so it carries nothing.
package com.google.b.a.c;

public class z {
}
