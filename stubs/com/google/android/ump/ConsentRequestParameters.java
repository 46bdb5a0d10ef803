// Stand-in for Google User Messaging Platform (UMP): no consent server is reached; the user counts as outside the regions that need a consent form.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
