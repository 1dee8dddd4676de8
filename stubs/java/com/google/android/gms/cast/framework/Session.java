// Stand-in for Google Cast's Session: a session with the receiver, named by its id.
package com.google.android.gms.cast.framework;

public abstract class Session {
    private final String mSessionId;

    Session(String sessionId) {
        mSessionId = sessionId;
    }

    public String getSessionId() {
        return mSessionId;
    }
}
