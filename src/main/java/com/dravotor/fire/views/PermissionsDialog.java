/*
 * A dialog built from the dialog_permissions layout, with an image, a title, a message and two
 * buttons. The setters return the dialog so calls can be chained, and button clicks go to the one
 * listener set through setOnClickBottomListener. That listener must be set before any button is
 * tapped, because the click handlers call it directly.
 */
package com.dravotor.fire.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravotor.fire.R;

public class PermissionsDialog extends Dialog {
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    public ImageView mImageView;
    public TextView mTitleView;
    public TextView mMessageView;
    public Button mPositiveButton;
    public Button mNegativeButton;
    /**
     * The field is read when a button is clicked, not when the dialog is built, so it can be set
     * after the buttons are wired.
     */
    public OnClickBottomListener mOnClickBottomListener;

    public PermissionsDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_permissions);
        mImageView = findViewById(R.id.iv_image);
        mTitleView = findViewById(R.id.tv_title);
        mMessageView = findViewById(R.id.tv_message);
        mPositiveButton = findViewById(R.id.btn_positive);
        mNegativeButton = findViewById(R.id.btn_negative);
        // Neither button dismisses the dialog, so the listener decides whether to close it.
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickBottomListener.onPositiveClick();
            }
        });
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickBottomListener.onNegtiveClick();
            }
        });
    }

    /**
     * This sets the custom title view, not the window title. Because it takes a String, a call
     * with a String argument picks this overload rather than Dialog.setTitle(CharSequence).
     */
    public PermissionsDialog setTitle(String title) {
        mTitleView.setText(title);
        return this;
    }

    public PermissionsDialog setMessage(String message) {
        mMessageView.setText(message);
        return this;
    }

    public PermissionsDialog setImageResId(int resId) {
        mImageView.setImageResource(resId);
        return this;
    }

    /** A single dialog shows the positive button only. */
    public PermissionsDialog setSingle(boolean single) {
        // GONE is used rather than INVISIBLE, so the hidden negative button also gives up its
        // layout space.
        mNegativeButton.setVisibility(single ? View.GONE : View.VISIBLE);
        return this;
    }

    public PermissionsDialog setOnClickBottomListener(OnClickBottomListener listener) {
        mOnClickBottomListener = listener;
        return this;
    }
}
