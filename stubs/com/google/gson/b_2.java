// Stand-in for Gson's ExclusionStrategy (com.google.gson).
package com.google.gson;

public interface b_2 {
    boolean shouldSkipClass(Class<?> clazz);

    boolean shouldSkipField(c_2 f);
}
