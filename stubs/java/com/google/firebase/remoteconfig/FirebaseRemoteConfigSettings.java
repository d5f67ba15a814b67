// Stand-in for Firebase Remote Config (no config server here): fetch settings, unused as nothing is fetched.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            // The interval is dropped here; Firebase's builder keeps it and rejects a negative
            // one.
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
