/*
 * Holds the activity that Init sets and shows the interaction ad slot on it, so Init must run
 * before any ad is shown.
 */
package com.dravotor.fire.ad;

import android.app.Activity;

import com.dravotor.lib_ads.AdsManager;

public class AdManager {
    public static Activity mActivity;

    public static void Init(Activity activity) {
        mActivity = activity;
    }

    public static void ShowInteractionAd() {
        AdsManager.GetInstance().showInteraction("interaction", mActivity);
    }
}
