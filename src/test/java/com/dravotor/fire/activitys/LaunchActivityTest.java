/*
 * Robolectric tests of the launch screen's flow: the launch image, the ad manager hookup, the
 * first-launch flag, the permission prompt, the rationale dialog, the detour to settings and the
 * hand-off to MainActivity. They also cover the network handlers it registers, NetworkManager's
 * dispatch rules and the repeating interaction ad timer. Activities are built from the manifest's
 * launch intent, and AppStart's helpers answer permission prompts and read the started screens.
 */
package com.dravotor.fire.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import com.dravotor.fire.AppStart;
import com.dravotor.fire.Network.NetType;
import com.dravotor.fire.Network.Network;
import com.dravotor.fire.Network.NetworkManager;
import com.dravotor.fire.R;
import com.dravotor.fire.ad.AdManager;
import com.dravotor.fire.utils.StoreInfo;
import com.dravotor.fire.views.PermissionsDialog;
import com.dravotor.lib_ads.AdsManager;
import com.fire.unitybridge.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<LaunchActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest still names LaunchActivity as the launcher, so these tests
        // exercise the real entry point.
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LaunchActivity.class, intent);
    }

    private static String startedActivity(Activity activity) {
        Intent intent = AppStart.nextScreen(activity);
        // Returns null when the activity started nothing that has a component.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstLaunchWithPermissionsStoresLaunchInfoAndStartsGame() {
        // The permissions are granted beforehand, so no prompt appears and setup alone runs the
        // whole first-launch path.
        shadowOf(app).grantPermissions(LaunchActivity.permissionsStr);
        LaunchActivity activity = launch().setup().get();

        ImageView image = activity.findViewById(R.id.iv_launch);
        assertEquals(R.drawable.image_launch_bg, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertSame(activity, AdManager.mActivity);
        // The first launch writes the flag as false.
        assertFalse(StoreInfo.GetIsFirstLaunch(activity));
        assertEquals(MainActivity.class.getName(), startedActivity(activity));
        // After handing off to the game, the launch screen is finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void relaunchWhileTaskRunsFinishesAtOnce() {
        ActivityController<LaunchActivity> controller = launch();
        // Mimics tapping the launcher while the app's task already exists. The flag is set before
        // create so that onCreate sees it.
        shadowOf(controller.get()).setIsTaskRoot(false);
        LaunchActivity activity = controller.create().get();

        assertTrue(activity.isFinishing());
        // The screen finishes before asking for any permission or writing the launch info.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(StoreInfo.GetIsFirstLaunch(activity));
    }

    @Test
    public void firstDenialAsksAgainThenLaterDenialGoesToGame() {
        LaunchActivity activity = launch().setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(LaunchActivity.OPEN_SET_REQUEST_CODE, request.requestCode);
        assertEquals(Arrays.asList(LaunchActivity.permissionsStr), Arrays.asList(request.requestedPermissions));

        // With a rationale to show, a denial counts as a first refusal, so the dialog asks again
        // rather than sending the user to settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        AppStart.answer(activity, PackageManager.PERMISSION_DENIED);
        PermissionsDialog dialog = (PermissionsDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("授权设置", dialog.mTitleView.getText().toString());
        // The positive click closes the dialog and issues a new permission request, and no screen
        // has been started yet.
        dialog.mPositiveButton.performClick();
        assertFalse(dialog.isShowing());
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertNull(startedActivity(activity));

        // A second denial goes on to the game, even though the rationale is still true here.
        AppStart.answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(MainActivity.class.getName(), startedActivity(activity));
    }

    @Test
    public void dontAskAgainOpensSettingsAndReturnWithPermissionsGoesToGame() {
        ActivityController<LaunchActivity> controller = launch().setup();
        LaunchActivity activity = controller.get();
        // With no rationale flag set, the denial reads as "don't ask again", so the dialog's
        // positive button opens the app's details page in settings.
        AppStart.answer(activity, PackageManager.PERMISSION_DENIED);
        ((PermissionsDialog) ShadowDialog.getLatestDialog()).mPositiveButton.performClick();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(app).grantPermissions(LaunchActivity.permissionsStr);
        // Pausing and then resuming stands in for returning from settings, and with the
        // permissions now granted, resume hands off to the game.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), startedActivity(activity));
        assertTrue(activity.isFinishing());
    }

    /**
     * Sets the active network and then sends the broadcast. idle runs the receivers that were
     * queued on the main looper.
     */
    private void connectivityChanges(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a connected NetworkInfo of the given type, for example TYPE_WIFI.
     */
    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void networkChangesReachTheHandlers() {
        ActivityController<LaunchActivity> controller = launch().setup();
        LaunchActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        // Losing the network shows a toast, and regaining it on Wi-Fi triggers a new permission
        // request.
        connectivityChanges(null);
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        connectivityChanges(connected(ConnectivityManager.TYPE_WIFI));
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());

        // After destroy the activity's handler no longer receives changes, so a further loss shows
        // no toast. reset clears the earlier toast so that the null check is meaningful.
        controller.destroy();
        ShadowToast.reset();
        connectivityChanges(null);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * The class and its methods are public because NetworkManager finds annotated methods only
     * through getMethods.
     */
    public static class Watcher {
        public final Set<String> calls = new HashSet<String>();

        @Network(netType = NetType.WIFI)
        public void wifi(NetType type) {
            calls.add("WIFI:" + type);
        }

        @Network(netType = NetType.MOBILE)
        public void mobile(NetType type) {
            calls.add("MOBILE:" + type);
        }

        @Network(netType = NetType.AUTO)
        public void auto(NetType type) {
            calls.add("AUTO:" + type);
        }
    }

    @Test
    public void eachHandlerGetsTheChangesItsNetTypeNames() {
        Watcher watcher = new Watcher();
        NetworkManager.register(app, watcher);

        connectivityChanges(connected(ConnectivityManager.TYPE_WIFI));
        // Wi-Fi reaches only the WIFI and AUTO handlers. Comparing sets ignores the order in which
        // reflection called them.
        assertEquals(new HashSet<String>(Arrays.asList("WIFI:WIFI", "AUTO:WIFI")), watcher.calls);
        watcher.calls.clear();
        connectivityChanges(connected(ConnectivityManager.TYPE_MOBILE));
        assertEquals(new HashSet<String>(Arrays.asList("MOBILE:MOBILE", "AUTO:MOBILE")), watcher.calls);
        watcher.calls.clear();
        connectivityChanges(null);
        // NONE reaches every handler, whatever type each one asked for.
        assertEquals(new HashSet<String>(Arrays.asList("WIFI:NONE", "MOBILE:NONE", "AUTO:NONE")), watcher.calls);
        // Unregistering removes the watcher's receiver from the static map, so it does not carry
        // over into later tests.
        NetworkManager.unregister(watcher);
    }

    @Test
    public void interactionAdEveryTwoSecondsUntilStopped() {
        launch().setup();
        // The timer is expected to fire once every 2000 ms on the main looper. Idling for 4000 ms
        // therefore gives 4000 / 2000 = 2 ads, each logged once under AdsManager.TAG.
        LaunchActivity.StartHandle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(2, LaunchActivity.ncount);
        assertEquals(2, ShadowLog.getLogsForTag(AdsManager.TAG).size());

        // Stopping resets the count to 0 and halts further posts, so more idle time adds none.
        LaunchActivity.StopHandle();
        assertEquals(0, LaunchActivity.ncount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(0, LaunchActivity.ncount);
    }
}
