// Stand-in for Gson's FieldAttributes (com.google.gson), handing on to Gson.
package com.google.gson;

import java.lang.annotation.Annotation;

public class c_2 {
    private final FieldAttributes attributes;

    c_2(FieldAttributes attributes) {
        this.attributes = attributes;
    }

    public <T extends Annotation> T a(Class<T> annotation) {
        return attributes.getAnnotation(annotation);
    }
}
