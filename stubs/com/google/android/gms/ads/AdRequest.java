// Stand-in for the ad service's request (an ad service is not rebuilt): it carries nothing, as no
// ad is ever loaded.
package com.google.android.gms.ads;

public class AdRequest {
    /** The id that marks the emulator as a test device. */
    public static final String a = "B3EEABB8EE11C2BE770B684D95219ECB";

    public static class Builder {
        /** Adds a test device. */
        public Builder b(String deviceId) {
            return this;
        }

        public AdRequest a() {
            return new AdRequest();
        }

        public AdRequest build() {
            return a();
        }
    }
}
