// Stand-in for Google Cast's MediaInfo: what a load asks the receiver to play.
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final long UNKNOWN_DURATION = -1L;

    private final String mContentId;
    private String mContentType;
    private int mStreamType;
    private MediaMetadata mMetadata;
    private long mStreamDuration = UNKNOWN_DURATION;

    MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() { return mContentId; }
    public String getContentType() { return mContentType; }
    public int getStreamType() { return mStreamType; }
    public MediaMetadata getMetadata() { return mMetadata; }
    /**
     * getStreamDuration always gives UNKNOWN_DURATION in this stub, which has no
     * setStreamDuration, while the Cast SDK's MediaInfo.Builder can set it.
     */
    public long getStreamDuration() { return mStreamDuration; }

    public static class Builder {
        private final MediaInfo mInfo;

        public Builder(String contentId) {
            mInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            mInfo.mContentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mInfo.mStreamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mInfo.mMetadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return mInfo;
        }
    }
}
