/*
 * Lazily builds one Google Analytics Tracker on the first request and returns that same instance
 * afterwards; synchronized keeps two concurrent first calls from each creating one.
 */
package kr.co.telvovo.viewcar.tools;

import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsApplication extends MultiDexApplication {
    private Tracker mTracker;

    synchronized public Tracker getDefaultTracker() {

        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            mTracker = analytics.newTracker("UA-XXXXXXXX-X");
        }
        return mTracker;
    }
}
