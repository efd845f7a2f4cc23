/*
 * A plain dialog whose whole content is the dialog_privacy layout, with no behaviour added.
 */
package com.dravotor.fire.utils;

import android.app.Dialog;
import android.content.Context;

import com.dravotor.fire.R;

public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_privacy);
    }
}
