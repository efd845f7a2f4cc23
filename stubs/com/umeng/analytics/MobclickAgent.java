// Stand-in for Umeng analytics (not served by any reachable registry): it logs each page session
// instead of reporting it.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static final String TAG = "MobclickAgent";

    /**
     * Only logs here; Umeng's records session data for upload.
     */
    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }
}
