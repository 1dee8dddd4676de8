// Stand-in for Google Analytics' Tracker: each hit sent gets the tracker's own parameters
// (tracking id, screen name, values set) and is kept, since the collection server can't be had.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> mParameters = new HashMap<>();
    private final List<Map<String, String>> mSentHits = new ArrayList<>();

    Tracker(String trackingId) {
        mParameters.put("&tid", trackingId);
    }

    // No uncaught exceptions or advertising ids are collected here.
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void setSampleRate(double sampleRate) {
        mParameters.put("&sf", String.valueOf(sampleRate));
    }

    public void set(String key, String value) {
        mParameters.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(mParameters);
        sent.putAll(hit);
        mSentHits.add(Collections.unmodifiableMap(sent));
    }

    /** Every hit sent so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(mSentHits);
    }
}
