// Stand-in for AppLovin MAX (com.applovin:applovin-sdk; the newest one served, 13.1.0, wants a Context in the constructors the app calls without one): no ad network is reached; calls complete on the main thread as the SDK reports them.
package com.applovin.sdk;

import java.util.List;

public class AppLovinSdkInitializationConfiguration {
    private AppLovinSdkInitializationConfiguration() {
    }

    public static Builder builder(String sdkKey) {
        // sdkKey is ignored here; AppLovin's builder keeps it.
        return new Builder();
    }

    public static class Builder {
        public Builder setMediationProvider(String provider) {
            return this;
        }

        public Builder setTestDeviceAdvertisingIds(List<String> ids) {
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration();
        }
    }
}
