// Stand-in for Guava's Objects.ToStringHelper (com.google.common.base), handing on to Guava.
package com.google.c.a;

import com.google.common.base.MoreObjects;

public class ToStringHelper {
    private final MoreObjects.ToStringHelper helper;

    ToStringHelper(MoreObjects.ToStringHelper helper) {
        this.helper = helper;
    }

    public ToStringHelper a(String name, Object value) {
        helper.add(name, value);
        return this;
    }

    @Override
    public String toString() {
        return helper.toString();
    }
}
