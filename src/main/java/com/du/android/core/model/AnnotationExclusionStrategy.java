package com.du.android.core.model;

import com.google.gson.b_2;
import com.google.gson.c_2;

/**
 * Skips any class or field that carries the Exclude annotation.
 */
public class AnnotationExclusionStrategy implements b_2 {

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return clazz.getAnnotation(AnnotationExclusionStrategy$Exclude.class) != null;
    }

    @Override
    public boolean shouldSkipField(c_2 f) {
        return f.a(AnnotationExclusionStrategy$Exclude.class) != null;
    }

}
