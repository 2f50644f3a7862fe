package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders: a hit is a map of its parameters.
 */
public class HitBuilders {

    public static class AppViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("type", "screenview");
            return hit;
        }
    }
}
