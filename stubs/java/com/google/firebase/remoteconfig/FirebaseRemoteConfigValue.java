// Stand-in for Firebase Remote Config (no config server here): one value, read as String/Long/Double/Boolean;
// a key with no value reads as "", 0, 0.0 and false.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value == null ? "" : value;
    }

    public String asString() {
        return value;
    }

    public long asLong() {
        if (value.isEmpty()) return 0L;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a long: " + value, e);
        }
    }

    public double asDouble() {
        if (value.isEmpty()) return 0.0;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a double: " + value, e);
        }
    }

    public boolean asBoolean() {
        return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
    }
}
