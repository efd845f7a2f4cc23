/*
 * Robolectric tests that start MainActivity and drive its consent screens through the real views,
 * dialogs and window manager. Each test builds a fresh activity with startGame. privacyDialog
 * returns the latest dialog only if it is a PrivacyDialog that is still showing, so a null result
 * means it was dismissed or never shown. Consent is stored in SharedPreferences through SPUtil
 * under AgreementUtil's keys, and Robolectric clears them between tests, so a later startGame in
 * the same test sees only what an earlier one stored.
 */
package com.fire.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravotor.fire.R;
import com.dravotor.fire.utils.AgreementUtil;
import com.dravotor.fire.utils.PrivacyDialog;
import com.dravotor.fire.utils.SPUtil;
import com.google.extra.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private static MainActivity startGame() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static PrivacyDialog privacyDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof PrivacyDialog && dialog.isShowing() ? (PrivacyDialog) dialog : null;
    }

    @Test
    public void gameScreenHandsItselfOverAndAsksForConsent() {
        MainActivity activity = startGame();
        // After setup, GameHelper's singleton must hold this same activity instance in mActivity.
        assertSame(activity, GameHelper.getInstance().mActivity);

        TextView content = privacyDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        String privacy = activity.getString(R.string.const_pri);
        // Spans are looked up only over the range of the privacy-policy text, so the colour and
        // click checked below belong to that link and not to other text in the content.
        int index = text.toString().indexOf(privacy);
        ForegroundColorSpan[] colours = text.getSpans(index, index + privacy.length(), ForegroundColorSpan.class);
        assertEquals(activity.getColor(R.color.appcolor), colours[0].getForegroundColor());

        // Clicking that span must open an AlertDialog whose custom view is a WebView that loads
        // AgreementUtil.privacyUrl.
        text.getSpans(index, index + privacy.length(), ClickableSpan.class)[0].onClick(content);
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("《隐私政策》", shadowOf(policy).getTitle().toString());
        WebView webView = (WebView) shadowOf(policy).getView();
        assertEquals(AgreementUtil.privacyUrl, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void enterStoresConsentUntilTheVersionCodeChanges() {
        MainActivity activity = startGame();
        privacyDialog().findViewById(R.id.btn_enter).performClick();
        assertNull(privacyDialog());
        // The default is false, so reading true proves that the enter button stored the consent.
        assertEquals(true, SPUtil.get(activity, AgreementUtil.APP_PRIVACY, false));

        // The stored consent and version code suppress the dialog on the next start.
        startGame();
        assertNull(privacyDialog());

        // Storing one less than the current version code makes the saved consent stale, so the
        // next start must show the dialog again.
        SPUtil.put(activity, AgreementUtil.APP_VERSION_CODE, AgreementUtil.currentVersionCode - 1);
        startGame();
        assertNotNull(privacyDialog());
    }

    @Test
    public void exitStoresRefusalAndClosesTheGame() {
        MainActivity activity = startGame();
        privacyDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
        // The defaults are the opposite of the expected values (true, and -1L), so a key that was
        // never written cannot pass; the long default also requires the version code to be stored
        // as a long.
        assertEquals(false, SPUtil.get(activity, AgreementUtil.APP_PRIVACY, true));
        assertEquals(AgreementUtil.currentVersionCode, SPUtil.get(activity, AgreementUtil.APP_VERSION_CODE, -1L));
    }

    @Test
    public void overlayLeavesOnlyWithTheTickAndUnderlinesItsLinks() {
        MainActivity activity = startGame();
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        // The overlay is counted from this baseline, so it must be the one view appended at index
        // before.
        int before = windowManager.getViews().size();
        AgreementUtil.initView(activity);
        List<View> views = windowManager.getViews();
        assertEquals(before + 1, views.size());
        LinearLayout overlay = (LinearLayout) views.get(before);
        // The overlay's child 2 is the start button, and child 3 is a row holding the checkbox at
        // index 0 and the two link texts at indexes 2 and 3.
        Button start = (Button) overlay.getChildAt(2);
        ViewGroup row = (ViewGroup) overlay.getChildAt(3);
        for (int i = 2; i < 4; i++) {
            int flags = ((TextView) row.getChildAt(i)).getPaintFlags();
            // Masking checks that both flags are set whatever other paint flags the text has.
            assertEquals(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG,
                    flags & (Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
        }

        start.performClick();
        // Without the tick, the start button only shows a toast and leaves the overlay attached.
        assertEquals("请勾选我已阅读选项", ShadowToast.getTextOfLatestToast());
        assertTrue(windowManager.getViews().contains(overlay));

        ((CheckBox) row.getChildAt(0)).setChecked(true);
        start.performClick();
        assertFalse(windowManager.getViews().contains(overlay));
        // With the tick, start removes the overlay and stores "agreefrist" as true in the default
        // preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("agreefrist", false));

        // Once that flag is set, initView must add no view at all.
        AgreementUtil.initView(activity);
        assertEquals(before, windowManager.getViews().size());
    }

    @Test
    public void userAgreementShowsItsText() {
        startGame();
        AgreementUtil.OpenUserAgreement();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Index 1 of Title and content is the user agreement's entry.
        assertEquals(AgreementUtil.Title[1], shadowOf(dialog).getTitle().toString());
        assertEquals(AgreementUtil.content[1], shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void textDialogClosesOnlyByItsButton() {
        MainActivity activity = startGame();
        AgreementUtil.ShowDialog(activity, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AgreementUtil.Title[0], shadowOf(dialog).getTitle().toString());
        // The dialog cannot be cancelled, so back presses and outside touches cannot close it.
        assertFalse(shadowOf(dialog).isCancelable());

        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        // The button click dismisses the dialog through a message posted to the main looper, so
        // the looper must run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
