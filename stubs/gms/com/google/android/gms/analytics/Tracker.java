// Stand-in for Google Play services' analytics Tracker: keeps the screen name it is given and logs
// each hit sent with it through android.util.Log under the tag "Tracker".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Only logs here; the Play services Tracker dispatches hits to Google Analytics.
     */
    public void send(Map<String, String> params) {
        Log.i("Tracker", trackingId + " " + params.get("&t") + ": " + screenName);
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }
}
