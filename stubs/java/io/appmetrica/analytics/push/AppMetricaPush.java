// Stand-in for AppMetrica Push (io.appmetrica.analytics:push is not served): activation only,
// since no push service can be had here.
package io.appmetrica.analytics.push;

import android.content.Context;

public final class AppMetricaPush {
    private AppMetricaPush() {}

    /**
     * An empty body that activates nothing, unlike AppMetrica Push's.
     */
    public static void activate(Context context) {
    }
}
