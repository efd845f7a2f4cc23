/*
 * Once the Unity player activity is created, it hands itself to the GameHelper singleton and then
 * runs the privacy check on itself.
 */
package com.fire.unitybridge;

import android.os.Bundle;

import com.dravotor.fire.utils.AgreementUtil;
import com.google.extra.GameHelper;
import com.unity3d.player.UnityPlayerActivity;

/** The game screen: the Unity player, with the privacy consent check on start. */
public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GameHelper's dialog methods all use this activity, so it has to be set before any of
        // them run.
        GameHelper.getInstance().setActivity(this);
        AgreementUtil.checkPrivacy(this);
    }
}
