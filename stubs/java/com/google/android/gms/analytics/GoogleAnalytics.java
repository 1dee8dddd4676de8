// Stand-in for Google Analytics (play-services-analytics-impl is not served): one instance per
// process that makes trackers.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics mInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (mInstance == null)
            mInstance = new GoogleAnalytics();
        return mInstance;
    }

    // Trackers keep their hits, so there are no activity reports or dispatches to set up.
    public void enableAutoActivityReports(Application application) {
    }

    /**
     * Ignored here, unlike Google Analytics, which dispatches hits at this interval.
     */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
