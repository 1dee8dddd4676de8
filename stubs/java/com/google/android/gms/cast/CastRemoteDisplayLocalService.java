// Stand-in for Google Cast's CastRemoteDisplayLocalService: only the Service it is is used here.
package com.google.android.gms.cast;

import android.app.Service;

/**
 * Declares none of Google Cast's abstract presentation methods, onCreatePresentation and
 * onDismissPresentation.
 */
public abstract class CastRemoteDisplayLocalService extends Service {
}
