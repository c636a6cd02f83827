// Stand-in for the analytics hit builders (the service is not rebuilt).
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> hit = new LinkedHashMap<>();

        public EventBuilder() {
            hit.put("type", "event");
        }

        /** Sets the category. */
        public EventBuilder a(String category) {
            hit.put("category", category);
            return this;
        }

        /** Sets the action. */
        public EventBuilder b(String action) {
            hit.put("action", action);
            return this;
        }

        /** Sets the label. */
        public EventBuilder c(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> a() {
            return new LinkedHashMap<>(hit);
        }
    }
}
