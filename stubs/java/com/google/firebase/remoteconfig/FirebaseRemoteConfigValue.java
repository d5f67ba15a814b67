// Stand-in for Firebase Remote Config (no config server here): one value, read as String/Long/Boolean;
// a key with no value reads as "", 0 and false.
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

    public boolean asBoolean() {
        // Anything but true or 1 reads false here; Firebase also accepts yes or on and throws on
        // other text.
        return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
    }
}
