// Stand-in for Google Analytics v3 MapBuilder: builds the parameter map of a hit.
package com.google.a.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class au {
    private final Map<String, String> map = new LinkedHashMap<>();

    public static au a(String category, String action, String label, Long value) {
        return new au().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
                .set("&ev", value == null ? null : value.toString());
    }

    public static au a(String description, Boolean fatal) {
        return new au().set("&t", "exception").set("&exd", description)
                .set("&exf", fatal == null ? null : fatal ? "1" : "0");
    }

    private au set(String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
        return this;
    }

    public Map<String, String> a() {
        return new LinkedHashMap<>(map);
    }
}
