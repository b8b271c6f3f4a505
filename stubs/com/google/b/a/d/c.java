// Stand-in for JsonFactory (google-http-client); the Tasks client here runs in memory, so it carries nothing.
package com.google.b.a.d;

public abstract class c {
}
