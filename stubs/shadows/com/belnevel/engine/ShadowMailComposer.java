// Part of the native engine stand-in: records each native call of MailComposer in the engine log.
package com.belnevel.engine;

import com.belnevel.symphony.MailComposer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Logs only; the native code never runs.
 */
@Implements(MailComposer.class)
public class ShadowMailComposer {
    @Implementation
    protected void OnMailComposingFinished(long cppPointer) {
        EngineLog.record("MailComposer", "OnMailComposingFinished", cppPointer);
    }
}
