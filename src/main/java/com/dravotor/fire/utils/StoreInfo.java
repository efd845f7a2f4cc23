/*
 * Tracks whether the app has launched before, using one boolean preference that reads true until
 * SetLauchInfo stores false.
 */
package com.dravotor.fire.utils;

import android.content.Context;

public class StoreInfo {
    public static final String IS_FIRST_LAUNCH = "is_first_launch";

    public static boolean GetIsFirstLaunch(Context context) {
        return (boolean) SPUtil.get(context, IS_FIRST_LAUNCH, true);
    }

    public static void SetLauchInfo(Context context) {
        SPUtil.put(context, IS_FIRST_LAUNCH, false);
    }
}
