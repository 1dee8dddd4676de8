// Stand-in for Google Cast's MediaStatus: the receiver player's state and position.
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;

    private final int mPlayerState;
    private final long mStreamPosition;

    public MediaStatus(int playerState, long streamPosition) {
        mPlayerState = playerState;
        mStreamPosition = streamPosition;
    }

    public int getPlayerState() { return mPlayerState; }
    public long getStreamPosition() { return mStreamPosition; }
}
