/*
 * Shows the pay channels from the last server list and, on a tap, replaces its own content with a
 * WebView that loads the server's pay page for the order and the chosen channel. The order comes
 * from a static field that must be set with setAkPayParam before a channel is tapped, since
 * showPayPage reads its order id.
 */
package cc.sylerel.framework.recharge;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.paysdk.R;

import java.util.ArrayList;

/**
 * Lists the server's pay channels; a tap opens the server's pay page for the order and channel.
 */
public class AkRechargeSelectActivity extends Activity {
    private static AkPayParam sPayParam;

    public static void setAkPayParam(AkPayParam param) {
        sPayParam = param;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.raltato_d_dialog_qudao_select);
        // The adapter shows this same list and the listener reads it by position, so a tap at
        // position 1 of [alipay, wechat] picks wechat.
        final ArrayList<String> channels = AkPayChannelList.getServerPayList();
        ListView list = (ListView) findViewById(R.id.raltato_id_channel_list);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.raltato_d_dialog_qudao_item,
                R.id.raltato_id_channel_item_name, channels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPayPage(channels.get(position));
            }
        });
    }

    private void showPayPage(String channel) {
        setContentView(R.layout.sylerel_pay_website);
        WebView webView = (WebView) findViewById(R.id.sylerel_pay_webview);
        webView.setWebViewClient(new WebViewClient());
        // Gives AK_SERVER_URL/pay?orderId=...&channel=..., with the builder encoding both query
        // values.
        webView.loadUrl(Uri.parse(PlatformConfig.getInstance().getData("AK_SERVER_URL", "")).buildUpon()
                .appendPath("pay")
                .appendQueryParameter("orderId", sPayParam.getOrderID())
                .appendQueryParameter("channel", channel)
                .toString());
    }
}
