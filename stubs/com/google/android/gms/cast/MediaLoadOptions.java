/* Part of the stand-in for the Google Cast SDK (play-services-cast-framework) and its one local cast
 * device: see framework.media.RemoteMediaClient. */
package com.google.android.gms.cast;

public class MediaLoadOptions {
    private final boolean autoplay;
    private final long playPosition;

    private MediaLoadOptions(boolean autoplay, long playPosition) {
        this.autoplay = autoplay;
        this.playPosition = playPosition;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public static class Builder {
        /**
         * Always true, as there is no setAutoplay, unlike the SDK's builder.
         */
        private final boolean autoplay = true;
        private long playPosition;

        public Builder setPlayPosition(long playPosition) {
            this.playPosition = playPosition;
            return this;
        }

        public MediaLoadOptions build() {
            return new MediaLoadOptions(autoplay, playPosition);
        }
    }
}
