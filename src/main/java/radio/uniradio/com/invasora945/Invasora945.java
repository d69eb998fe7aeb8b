/*
 * Application that creates a single analytics tracker on first request and shares it through
 * static fields. getDefaultTracker is synchronized, so two first calls at the same moment still
 * build only one tracker.
 */
package radio.uniradio.com.invasora945;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Invasora945 extends Application {
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    synchronized public Tracker getDefaultTracker(){
        if(tracker == null){
            analytics = GoogleAnalytics.getInstance(this);
            // Hits are batched locally and dispatched every 1800 seconds, i.e. every 30 minutes.
            analytics.setLocalDispatchPeriod(1800);

            tracker = analytics.newTracker("UA-XXXXXXXX-X");
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
        }

        return tracker;
    }
}
