/* Stand-in for the analytics SDK's HitBuilders: builds hits as parameter maps. */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        /** A screen view hit: "&t" -> "screenview". */
        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
