/*
 * Acts as the app's splash entry point. It drops duplicate launcher starts, sets up ads and
 * network monitoring, then runs a permission request flow before handing off to MainActivity.
 * initPermissions either goes straight to initMain or asks the system for permissions.
 * onRequestPermissionsResult then chooses between proceeding, retrying through a dialog, or
 * sending the user to the app settings page, and onResume resumes the flow after a settings visit.
 * Network callbacks registered in onCreate can restart the flow while mInited is false, and static
 * StartHandle and StopHandle run a repeating interaction-ad timer shared by all instances.
 */
package com.dravotor.fire.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.fire.unitybridge.MainActivity;
import com.dravotor.fire.LActivity;
import com.dravotor.fire.R;
import com.dravotor.fire.Network.NetType;
import com.dravotor.fire.Network.Network;
import com.dravotor.fire.Network.NetworkManager;
import com.dravotor.fire.ad.AdManager;
import com.dravotor.fire.utils.HttpUtil;
import com.dravotor.fire.utils.IHttpCallBack;
import com.dravotor.fire.utils.SPUtil;
import com.dravotor.fire.utils.StoreInfo;
import com.dravotor.fire.utils.Utils;
import com.dravotor.fire.views.PermissionsDialog;
import com.dravotor.lib_ads.AdsManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class LaunchActivity extends Activity implements IHttpCallBack {
    /**
     * Read by the network callbacks: while false, a WIFI or MOBILE event restarts the permission
     * flow. onCreate resets it to false.
     */
    public boolean mInited = false;
    /**
     * Set when the user is sent to the app settings screen, so the next onResume re-runs
     * initPermissions once and then clears it.
     */
    public boolean mIsCheckPermissions;
    public String mVersion = "1.0.0";
    /**
     * Last known result for each entry of permissionsStr, in the same index order: a grant result,
     * or -2 when denied and the system will no longer show a rationale.
     */
    public int[] mPermissions;
    /**
     * Number of permission results handled before MainActivity was started; the retry or settings
     * dialog is offered only while this is 0.
     */
    public int mPermissionsCount;
    public String mIMEI;

    public static final int OPEN_SET_REQUEST_CODE = 100;
    /**
     * Requested as one batch; lacksPermission reports true as soon as any one of these is not
     * granted.
     */
    public static final String[] permissionsStr = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * True once initMain has run. After that, onRequestPermissionsResult ignores results,
     * including the READ_PHONE_STATE request that getIMEI makes with the same request code.
     */
    public boolean mIsInitMain;

    public static int ncount = 0;
    public static Handler mHandler = new Handler();

    // Shows an interaction ad every 2 seconds while running
    static public Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            AdManager.ShowInteractionAd();
            ncount++;
            Utils.i("handle ncount=" + ncount);
            // Reposting itself keeps the loop alive until StopHandle removes it.
            mHandler.postDelayed(this, 2000);
        }
    };

    /**
     * Overrides handleMessage with an empty body, so any message sent to this handler is dropped.
     */
    @SuppressLint("HandlerLeak")
    public Handler mUpdateProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
        }
    };

    public static void StartHandle(){
        // The first ad appears 2 seconds after the call. Calling this twice queues two chains that
        // each repost themselves.
        mHandler.postDelayed(mRunnable, 2000);
        Utils.i("开始任务");
    }
    public static void StopHandle(){
        // Removes every pending post of mRunnable, whichever chain queued it, and restarts the
        // show counter from 0.
        mHandler.removeCallbacks(mRunnable);
        ncount = 0;
        Utils.i("停止任务");
    }

    private void get_ad_config(){
    }
    @Override
    public void OnHttpRespose(String url, int status, String data) {
    }
    private void get_video_conf(){
        try {
            String url = "";
            HttpUtil.Get(url, new IHttpCallBack() {
                @Override
                public void OnHttpRespose(String url, int status, String data) {
                    Utils.i("data="+data);
                    if(data.length() > 0){
                        // Only a non-empty response overwrites the stored video_conf value, so an
                        // empty reply keeps the previous config.
                        SPUtil.put(LaunchActivity.this, "video_conf", data);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void gotoMain() {
        Intent mainIntent = new Intent(LaunchActivity.this, MainActivity.class);
        startActivity(mainIntent);
        // Finishing takes the splash off the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    private void initMain(){
        // The device id lookup and launch bookkeeping run only on a launch that StoreInfo reports
        // as the first.
        if (StoreInfo.GetIsFirstLaunch(this)) {
            if(Utils.CheckSelfPermission(
                    this.getApplicationContext(),
                    Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED){
                mIMEI = getIMEI(LaunchActivity.this, false);
            }
            else {
                // Passing true makes getIMEI request READ_PHONE_STATE again. Its result arrives
                // after mIsInitMain is set below, so onRequestPermissionsResult ignores it.
                mIMEI = getIMEI(LaunchActivity.this, true);
            }
            StoreInfo.SetLauchInfo(LaunchActivity.this);
        }
        mIsInitMain = true;
        gotoMain();
    }

    public boolean lacksPermission() {
        for (String permission: permissionsStr) {
            if (Utils.CheckSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                //只要有一个权限缺失，返回true
                return true;
            }
        }
        return false;
    }

    private void initPermissions() {
        if (lacksPermission()) {
            Utils.i("获取权限");
            // The answer arrives in onRequestPermissionsResult, which decides whether to continue
            // to initMain.
            ActivityCompat.requestPermissions(this, permissionsStr, OPEN_SET_REQUEST_CODE);
        } else {
            Utils.i("已经拥有权限");
            initMain();
        }

    }

    private void startInstallPermissionSettingActivity() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launcher starts this activity on top of an existing task, finishing here keeps
        // the current screen instead of showing a second splash.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        // Builds the URI of an intent for LActivity only to log it; nothing is started.
        String myintent = new Intent(this, LActivity.class).toUri(0);
        Log.i("LActivity", "intent:" + myintent);
        setContentView(R.layout.activity_launch);

        AdManager.Init(this);
        // Stays registered until onDestroy unregisters it.
        NetworkManager.register(this, this);
        mIsInitMain = false;
        // One slot per permissionsStr entry. All slots start at 0, which equals
        // PERMISSION_GRANTED, until a result overwrites them.
        mPermissions = new int[permissionsStr.length];
        mPermissionsCount = 0;
        ImageView imageView = this.findViewById(R.id.iv_launch);
        if (imageView != null) {
            imageView.setImageResource(R.drawable.image_launch_bg);
        } else {
            Utils.i("imageView==null");
        }

        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(LaunchActivity.this.getPackageName(), 0);
            // If the lookup fails, mVersion keeps its default "1.0.0".
            mVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mInited = false;
        mIsCheckPermissions = false;
        File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if(externalFilesDir != null && externalFilesDir.exists()){
            // File.delete removes a directory only when it is empty, so a downloads folder that
            // still holds files stays in place.
            externalFilesDir.delete();
        }
        // If everything is already granted, this reaches initMain, which starts MainActivity and
        // finishes this activity right away.
        initPermissions();
    }


    private void showSplash() {
        Utils.i("showSplash LaunchActivity.this");
        AdsManager.GetInstance().showSplash("splash", LaunchActivity.this, "", R.id.adLayout, null);
    }

    public String getIMEI(Context context, boolean requestPermission) {
        String result = "";
        try {
            // Only requests the permission and reads nothing, so on every path result is returned
            // unchanged from its initial value.
            if (Utils.CheckSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if (requestPermission) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, OPEN_SET_REQUEST_CODE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkManager.unregister(this);
    }

    @Network(netType = NetType.MOBILE)
    public void onMobileChanged(NetType type) {
        switch (type) {
            case WIFI:
                break;
            case MOBILE:
                // A mobile connection while mInited is false runs the permission flow again.
                if (!mInited) {
                    initPermissions();
                }
                Utils.i("Mobile监控：MOBILE CONNECT");
                break;
            case AUTO:
                break;
            case NONE:
                // Losing connectivity only warns the user; the permission flow is not paused.
                Toast toast = Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG);
                toast.show();
                Utils.i("Mobile监控：NONE CONNECT");
                break;
            default:

                break;
        }
    }

    @Network(netType = NetType.AUTO)
    public void onNetChanged(NetType type) {
        // Every case only logs the new network type.
        switch (type) {
            case WIFI:
                Utils.i("AUTO监控：WIFI CONNECT");
                break;
            case MOBILE:
                Utils.i("AUTO监控：MOBILE CONNECT");
                break;
            case AUTO:
                Utils.i("AUTO监控：AUTO CONNECT");
                break;
            case NONE:
                Utils.i("AUTO监控：NONE CONNECT");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume for Umeng session tracking.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == OPEN_SET_REQUEST_CODE) {
            // Stays false when grantResults is empty, as happens when the request is interrupted,
            // so an empty result counts as a denial.
            boolean isAllGranted = false;
            if (grantResults.length > 0) {
                isAllGranted = true;
                // Matches by name rather than position, so results land in permissionsStr order
                // even if the system returns fewer or reordered entries.
                for (int i = 0; i < permissions.length; i++) {
                    for (int j = 0; j < permissionsStr.length; j++) {
                        if (TextUtils.equals(permissions[i], permissionsStr[j])) {
                            mPermissions[j] = grantResults[i];
                        }
                    }
                }
                for (int i = 0; i < grantResults.length; i++) {
                    // 判断是否所有的权限都已经授予了
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        // A denied permission whose rationale the system will no longer show is
                        // marked -2, so the code below sends the user to settings instead of
                        // asking again.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsStr[i])) {
                            mPermissions[i] = -2;
                        }
                    }
                }
            }
            if (!mIsInitMain) {
                if (isAllGranted) {
                    initMain();
                } else {
                    // Only the first handled result offers a dialog. From the second on, for
                    // example a user who refuses twice, the flow goes on to initMain without the
                    // permissions.
                    if (mPermissionsCount <= 0) {
                        boolean bShouldShow = false;
                        for (int i = 0; i < mPermissions.length; i++) {
                            // PERMISSION_DENIED (-1) means the system can still ask, and -2
                            // entries do not count. For example, location denied with a rationale
                            // still available gives -1 and the retry dialog; if every denial is
                            // -2, the settings dialog is shown.
                            if (mPermissions[i] == PackageManager.PERMISSION_DENIED) {
                                bShouldShow = true;
                                break;
                            }
                        }
                        if (bShouldShow) {
                            final PermissionsDialog dialog = new PermissionsDialog(LaunchActivity.this);
                            dialog.setMessage("需要您提供以下权限：设备信息、存储信息、位置信息。")
                                    .setImageResId(R.drawable.image_permissions_dialog_bg)
                                    .setTitle("授权设置")
                                    .setSingle(true)
                                    .setOnClickBottomListener(new PermissionsDialog.OnClickBottomListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            dialog.dismiss();
                                            // Re-requests the missing permissions. The new result
                                            // arrives with mPermissionsCount already 1, so a
                                            // second refusal goes straight to initMain.
                                            initPermissions();
                                        }

                                        @Override
                                        public void onNegtiveClick() {
                                            // Dismissing starts nothing further; the splash stays
                                            // until a network event triggers the flow again.
                                            dialog.dismiss();

                                        }
                                    })
                                    .show();
                        } else {
                            final PermissionsDialog dialog = new PermissionsDialog(LaunchActivity.this);
                            dialog.setMessage("需要您提供以下权限：设备信息、存储信息、位置信息。")
                                    .setImageResId(R.drawable.image_permissions_dialog_bg)
                                    .setTitle("授权设置")
                                    .setSingle(true)
                                    .setOnClickBottomListener(new PermissionsDialog.OnClickBottomListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            dialog.dismiss();
                                            Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            mIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                            startActivity(mIntent);
                                            // Makes onResume re-run initPermissions when the user
                                            // returns from the settings screen.
                                            mIsCheckPermissions = true;
                                        }

                                        @Override
                                        public void onNegtiveClick() {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        initMain();
                    }
                }
                // Incremented after the decision above, so the first result always sees a count of
                // 0.
                mPermissionsCount++;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (mIsCheckPermissions) {
            // Cleared before the call so that a later resume does not repeat the check.
            mIsCheckPermissions = false;
            initPermissions();
        }
    }

    @Network(netType = NetType.WIFI)
    public void onWifiChanged(NetType type) {
        switch (type) {
            case WIFI:
                // Mirrors the mobile callback: a WIFI connection while mInited is false restarts
                // the permission flow.
                if (!mInited) {
                    initPermissions();
                }
                Utils.i("wifi监控：WIFI CONNECT");
                break;
            case MOBILE:
                break;
            case AUTO:
                break;
            case NONE:
                Toast toast = Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG);
                // Unlike the mobile callback's warning, this toast is centered on screen.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Utils.i("wifi监控：NONE CONNECT");
                break;
            default:
                break;
        }
    }
}
