// Stand-in for Google Cast's MediaLoadRequestData: the media, autoplay and start position of a load.
package com.google.android.gms.cast;

public class MediaLoadRequestData {
    private MediaInfo mMediaInfo;
    private boolean mAutoplay = true;
    private long mCurrentTime;

    public MediaInfo getMediaInfo() { return mMediaInfo; }
    public boolean getAutoplay() { return mAutoplay; }
    public long getCurrentTime() { return mCurrentTime; }

    public static class Builder {
        private final MediaLoadRequestData mData = new MediaLoadRequestData();

        public Builder setMediaInfo(MediaInfo mediaInfo) {
            mData.mMediaInfo = mediaInfo;
            return this;
        }

        public Builder setAutoplay(boolean autoplay) {
            mData.mAutoplay = autoplay;
            return this;
        }

        public Builder setCurrentTime(long currentTime) {
            mData.mCurrentTime = currentTime;
            return this;
        }

        public MediaLoadRequestData build() {
            return mData;
        }
    }
}
