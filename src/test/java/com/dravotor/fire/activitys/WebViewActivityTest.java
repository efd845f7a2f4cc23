/*
 * Checks that WebViewActivity is declared in the manifest, so an explicit intent resolves. It then
 * checks that the activity loads its order URL followed by the secure ANDROID_ID into its WebView
 * with JavaScript on, and that the close image finishes it.
 */
package com.dravotor.fire.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.dravotor.fire.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Test
    public void orderPageLoadsTheOrderUrlWithTheDeviceIdAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // A known ANDROID_ID makes the loaded URL exactly predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        Intent intent = new Intent(app, WebViewActivity.class);
        // resolveActivity returns null when the manifest does not declare the activity.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        // The test expects the id to be appended directly, with no separator between it and
        // mOrderUrl.
        assertEquals(activity.mOrderUrl + "device-42", shadowOf(webView).getLastLoadedUrl());
        // The device id travels over TLS only.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
