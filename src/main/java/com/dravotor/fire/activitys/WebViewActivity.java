/*
 * Shows a web order page inside a WebView, appending the device identifier from the Umeng SDK to
 * the page URL, and closes when the close image is tapped.
 */
package com.dravotor.fire.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dravotor.fire.R;
import com.dravotor.fire.utils.WebViewController;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

public class WebViewActivity extends Activity {
    public WebViewController mWebViewController;
    public final String mOrderUrl = "https://203.0.113.1:9093/WoShieldServer/h5/new/order1.html?spid=YOUR_SP_ID&appid=YOUR_APP_ID&productid=YOUR_PRODUCT_ID&singleTemplateId=YOUR_TEMPLATE_ID&identityID=";
    /**
     * Progress and status callbacks from the controller are accepted and ignored.
     */
    public WebViewController.IWebViewStatusListener mListener = new WebViewController.IWebViewStatusListener() {
        @Override
        public void OnProgress(int newProgress) {

        }

        @Override
        public void OnStatusChanged(String status) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        WebView webView = this.findViewById(R.id.web_view);
        mWebViewController = new WebViewController(this, webView, mListener);

        // The base URL ends with "identityID=", so concatenating the device id fills that query
        // parameter.
        String orderUrl = mOrderUrl + DeviceConfig.getDeviceIdForGeneral(this);
        // The page is loaded once in onCreate.
        mWebViewController.LoadUrl(orderUrl, false);
        ImageView imageView = this.findViewById(R.id.iv_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes this activity, which returns to the previous screen.
                finish();
            }
        });
    }
}
