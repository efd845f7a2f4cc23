/*
 * A process-wide singleton that keeps the last activity handed to it and opens dialogs on it: a
 * WebView in an alert dialog, or the user agreement. It also acts as the WebView status listener,
 * logging progress and status changes.
 */
package com.google.extra;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.dravotor.fire.utils.AgreementUtil;
import com.dravotor.fire.utils.Utils;
import com.dravotor.fire.utils.WebViewController;

/** The game screen's helper: the game's scripts reach Android dialogs through it. */
public class GameHelper implements WebViewController.IWebViewStatusListener {
    private static final GameHelper sInstance = new GameHelper();
    /**
     * The field stays null until setActivity runs, and every method that opens a dialog needs it
     * set.
     */
    public Activity mActivity;

    public static GameHelper getInstance() {
        return sInstance;
    }

    /** The game screen hands itself over when it starts. */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /** Shows url + query in a WebView dialog titled title. */
    public void openDialogWebView(String url, String title, String query) {
        WebView webView = new WebView(mActivity);
        new WebViewController(mActivity, webView, this).LoadUrl(url + query, false);
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setView(webView)
                .setPositiveButton("关闭", null)
                .show();
    }

    public void openUserAgreement() {
        AgreementUtil.ShowDialog(mActivity, 1);
    }

    @Override
    public void OnProgress(int newProgress) {
        Utils.i("GameHelper web progress " + newProgress);
    }

    @Override
    public void OnStatusChanged(String status) {
        Utils.i("GameHelper web status " + status);
    }
}
