// Stand-in for Gson's Gson (com.google.gson), handing on to Gson.
package com.google.gson;

public class k {
    private final Gson gson;

    /** An Address's extras Bundle can't be reflected into on the JVM, so it is left out. */
    private static final TypeAdapter<android.os.Bundle> NO_BUNDLE = new TypeAdapter<android.os.Bundle>() {
        @Override
        public void write(com.google.gson.stream.JsonWriter out, android.os.Bundle value) throws java.io.IOException {
            out.nullValue();
        }

        @Override
        public android.os.Bundle read(com.google.gson.stream.JsonReader in) throws java.io.IOException {
            in.skipValue();
            return null;
        }
    };

    public k() {
        gson = new GsonBuilder().registerTypeAdapter(android.os.Bundle.class, NO_BUNDLE).create();
    }

    public k(final b_2 strategy) {
        gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return strategy.shouldSkipField(new c_2(f));
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return strategy.shouldSkipClass(clazz);
            }
        }).registerTypeAdapter(android.os.Bundle.class, NO_BUNDLE).create();
    }

    public String a(Object src) {
        return gson.toJson(src);
    }

    public <T> T a(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
