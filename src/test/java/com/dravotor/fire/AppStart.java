/*
 * The test walks the app's chain of screens, starting from the launch intent. Each activity is
 * built through setup, any pending permission request is granted, and the text of the latest
 * showing dialog is printed. The next started intent that has a component becomes the next screen,
 * and the loop ends when an activity starts none. nextScreen and answer are public so that other
 * tests can reuse them.
 */
package com.dravotor.fire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Starts the app as its host would (`mvn -B test -Dtest=AppStart`): the launcher activity of the
 * manifest, the permissions it asks for granted as a user tapping Allow would, then each activity
 * the app starts. Prints each screen and the text of any dialog on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // The component's class must be an Activity on the test classpath, or forName or
            // asSubclass throws and the test fails.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, so any dialog or
            // permission request made in those callbacks is in place before the checks below.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("screen: " + type.getName());
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null) {
                System.out.println("  asks for " + Arrays.toString(asked.requestedPermissions) + "; Allow");
                // Answering calls the activity's permission result handling, which can itself
                // start another screen for nextScreen to pick up.
                answer(activity, PackageManager.PERMISSION_GRANTED);
            }
            // This is the latest dialog shown anywhere, not necessarily one this activity owns,
            // and the isShowing check skips dialogs that have already closed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog:");
                print(dialog.getWindow().getDecorView());
            }
            intent = nextScreen(activity);
        }
    }

    /** The app's own activity that activity started; permission requests are started intents too. */
    public static Intent nextScreen(Activity activity) {
        // Started intents are drained in order. Those without a component, such as the implicit
        // permission request intent, are skipped and consumed.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null) {
                return started;
            }
        }
        // Returns null when nothing with a component was started, which ends the walk in start.
        return null;
    }

    /** Answers the activity's last permission request as the system's permission screen does. */
    public static void answer(Activity activity, int result) {
        // The activity must already have made a request, or request is null and the next line
        // throws.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Only a grant changes the app-wide permission state that later permission checks see,
            // while a denial only reports its results.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The result is delivered against the same intent the permission request started, so the
        // activity receives it as the system permission screen's answer.
        shadowOf(activity).receiveResult(
                activity.getPackageManager().buildRequestPermissionsIntent(request.requestedPermissions),
                Activity.RESULT_OK, data);
    }

    /**
     * Walks the view tree depth first and prints only text views that are shown. A TextView
     * subclass such as Button is printed, not descended into.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("    " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
