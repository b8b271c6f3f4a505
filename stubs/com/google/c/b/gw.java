// Stand-in for a Guava collection type (com.google.common.collect) the code names but never uses.
package com.google.c.b;

public interface gw<E> {
}
