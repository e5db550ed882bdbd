/*
 * Loads one interstitial ad when built and counts started activities through lifecycle callbacks,
 * showing the ad when that count rises from zero, that is, when the app returns from having no
 * started activity.
 */
package com.torvania.talkwee;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** Requests an app-open ad and shows it when the app comes to the foreground, if one has loaded. */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    private final InterstitialAd appOpenAd;
    private int startedActivities = 0;

    public AppOpenManager(Application application) {
        appOpenAd = new InterstitialAd(application);
        appOpenAd.setAdUnitId(application.getString(R.string.intersial));
        // Loading is asynchronous; until it finishes isLoaded is false and a start shows nothing.
        appOpenAd.loadAd(new AdRequest.Builder().build());
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count: moving between screens starts the new
        // activity before the old one stops, so the count stays above zero and no ad shows.
        if (startedActivities++ == 0 && appOpenAd.isLoaded()) {
            appOpenAd.show();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
