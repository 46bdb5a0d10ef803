// Stand-in for Google Mobile Ads (play-services-ads): no ad network is reached; calls complete on the main thread as the SDK reports them.
package com.google.android.gms.ads;

public class AdRequest {
    private final String contentUrl;

    private AdRequest(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public static class Builder {
        private String contentUrl;

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(contentUrl);
        }
    }
}
