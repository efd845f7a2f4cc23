// Stand-in for the ad library com.dravotor.lib_ads: ads are not rebuilt, it logs each ad it is
// asked to show.
package com.dravotor.lib_ads;

import android.app.Activity;
import android.util.Log;

public class AdsManager {
    public static final String TAG = "AdsManager";
    private static final AdsManager sInstance = new AdsManager();

    public static AdsManager GetInstance() {
        return sInstance;
    }

    public void showSplash(String name, Activity activity, String extra, int containerId, Object listener) {
        Log.i(TAG, "splash ad " + name + " on " + activity.getClass().getName());
    }

    public void showInteraction(String name, Activity activity) {
        Log.i(TAG, "interaction ad " + name + " on " + activity.getClass().getName());
    }
}
