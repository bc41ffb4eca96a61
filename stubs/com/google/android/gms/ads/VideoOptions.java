// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served by any registry).
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        /** Start muted: video ads are not served here. */
        public Builder setStartMuted(boolean startMuted) {
            // The setting is dropped, so build carries nothing.
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
