/*
 * Logs at info level under the fire tag and wraps the compat permission check, which returns the
 * platform's granted or denied constant.
 */
package com.dravotor.fire.utils;

import android.content.Context;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class Utils {
    public static final String TAG = "fire";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static int CheckSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
