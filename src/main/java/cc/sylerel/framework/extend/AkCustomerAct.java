/*
 * Opens the customer service page in a WebView inside this activity, for the uid kept from the
 * last server login.
 */
package cc.sylerel.framework.extend;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.paysdk.R;

/**
 * The customer service centre: the server's page for the logged-in user.
 */
public class AkCustomerAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.raltato_website_customer);
        WebView webView = (WebView) findViewById(R.id.sylerel_customer_webview);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Uri.parse(PlatformConfig.getInstance().getData("AK_SERVER_URL", "")).buildUpon()
                .appendPath("customer")
                .appendQueryParameter("uid", AkSDKConfig.sUid)
                .toString());
    }
}
