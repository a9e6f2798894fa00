// Stand-in for Google Analytics' HitBuilders: builds the field map of an event or exception hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        /**
         * The map keys here are plain words, whereas the real builders use Measurement Protocol
         * parameter keys such as &t and &ec.
         */
        public EventBuilder() { hit.put("type", "event"); }

        public EventBuilder setCategory(String category) { hit.put("category", category); return this; }

        public EventBuilder setAction(String action) { hit.put("action", action); return this; }

        public EventBuilder setLabel(String label) { hit.put("label", label); return this; }

        public Map<String, String> build() { return new HashMap<>(hit); }
    }

    public static class ExceptionBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public ExceptionBuilder() { hit.put("type", "exception"); }

        public ExceptionBuilder setDescription(String description) { hit.put("description", description); return this; }

        public ExceptionBuilder setFatal(boolean fatal) { hit.put("fatal", fatal ? "1" : "0"); return this; }

        public Map<String, String> build() { return new HashMap<>(hit); }
    }
}
