// Stand-in for Google Cast's SessionManager: selecting the receiver's route starts a session,
// unselecting it ends the session, and the listeners hear both.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {
    private final List<SessionManagerListener<Session>> mListeners = new ArrayList<>();
    private CastSession mCurrentSession;

    /**
     * Unlike the Cast SDK, which throws for a null listener or a call off the main thread, this
     * stub checks neither and stores duplicates.
     */
    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        mListeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        mListeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return mCurrentSession;
    }

    void startSession(ReceiverRouteProvider receiver) {
        CastSession session = new CastSession(UUID.randomUUID().toString(), receiver);
        for (SessionManagerListener<Session> listener : new ArrayList<>(mListeners))
            listener.onSessionStarting(session);
        mCurrentSession = session;
        for (SessionManagerListener<Session> listener : new ArrayList<>(mListeners))
            listener.onSessionStarted(session, session.getSessionId());
    }

    void endSession() {
        CastSession session = mCurrentSession;
        if (session == null)
            return;
        for (SessionManagerListener<Session> listener : new ArrayList<>(mListeners))
            listener.onSessionEnding(session);
        mCurrentSession = null;
        for (SessionManagerListener<Session> listener : new ArrayList<>(mListeners))
            listener.onSessionEnded(session, 0);
    }
}
