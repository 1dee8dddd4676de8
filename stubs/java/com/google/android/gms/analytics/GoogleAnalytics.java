// Stand-in for Google Analytics (play-services-analytics-impl is not served): one instance per
// process that makes trackers.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics mInstance;

    private boolean mAutoActivityReports;
    private int mLocalDispatchPeriod;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (mInstance == null)
            mInstance = new GoogleAnalytics();
        return mInstance;
    }

    public void enableAutoActivityReports(Application application) {
        mAutoActivityReports = true;
    }

    public void setLocalDispatchPeriod(int seconds) {
        mLocalDispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
