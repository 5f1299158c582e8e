/*
 * Sends form POSTs to the SDK server and turns the JSON answers into success or failure callbacks.
 * post copies the caller's fields into a sorted map, adds the three config ids, runs request on a
 * new thread and posts the callback back to the main looper. authLogin and SdkParentOrderId fill
 * the form and call post; authLogin also stores the user and notifies the game. An answer whose
 * code is not 0, or a network or JSON error, reaches onFaile with a message.
 */
package cc.sylerel.framework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.openapi.AkSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the SDK server (AK_SERVER_URL in the platform config): each request is a form POST
 * off the main thread, carrying game_id, partner_id and channel_id; the server answers
 * {"code":0,"msg":"","data":{...}}, and the callback runs on the main looper.
 */
public class AKHttpUtil {

    public interface SuccessCallback {
        void onSuccess(JSONObject data);

        void onFaile(String msg);
    }

    /**
     * Server verification of the channel login. On success the user is kept in AkSDKConfig and
     * the game gets code 3 with the server's data before the callback runs.
     */
    public static void authLogin(SortedMap<String, String> param, final SuccessCallback callback) {
        // post copies the caller's map before adding its own fields, so the map passed in is left
        // unchanged.
        post("/login", param, new SuccessCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // optString gives an empty string for a missing key, so an answer without uid
                // still counts as success but leaves sUid empty.
                AkSDKConfig.sUid = data.optString("uid");
                AkSDKConfig.sAccount = data.optString("account");
                // The game's callback hears code 3 before the caller's callback runs.
                AkSDK.getInstance().getResultCallback().onResult(3, data);
                callback.onSuccess(data);
            }

            @Override
            public void onFaile(String msg) {
                callback.onFaile(msg);
            }
        });
    }

    /**
     * Asks the server for an order of the logged-in user; data is {orderId, payType, payChannel}.
     */
    public static void SdkParentOrderId(Context context, AkPayParam param, SuccessCallback callback) {
        Map<String, String> form = new TreeMap<String, String>();
        form.put("uid", AkSDKConfig.sUid);
        // String.valueOf of a float, so a price of 30 is sent as 30.0 and 6.5 as 6.5.
        form.put("price", String.valueOf(param.getPrice()));
        form.put("product_name", param.getProductName());
        form.put("cp_bill", param.getCpBill());
        post("/order", form, callback);
    }

    public static void post(final String path, Map<String, String> param, final SuccessCallback callback) {
        // A TreeMap sends the keys in sorted order, and the three ids put below replace any caller
        // field with the same name.
        final Map<String, String> form = new TreeMap<String, String>(param);
        form.put("game_id", AkSDKConfig.AK_GAMEID);
        form.put("partner_id", AkSDKConfig.AK_PARTNERID);
        form.put("channel_id", AkSDKConfig.AK_CHANNEL_ID);
        final String url = PlatformConfig.getInstance().getData("AK_SERVER_URL", "") + path;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = null;
                String msg;
                try {
                    JSONObject answer = new JSONObject(request(url, form));
                    AKLogUtil.d(path + " answered " + answer);
                    msg = answer.optString("msg");
                    // A missing code counts as -1, so only an explicit 0 is success; a success
                    // without a data object still gives an empty object, not null.
                    if (answer.optInt("code", -1) == 0) {
                        data = answer.has("data") ? answer.getJSONObject("data") : new JSONObject();
                    }
                } catch (IOException | JSONException e) {
                    msg = e.toString();
                    AKLogUtil.e("AKHttpUtil", path + " failed: " + msg);
                }
                // Copied into finals for the main-thread runnable; a null result means failure.
                final JSONObject result = data;
                final String error = msg;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFaile(error);
                        }
                    }
                });
            }
        }).start();
    }

    private static String request(String url, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds each to connect and to read; a timeout comes out as an IOException and
            // so as onFaile.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException for a 4xx or 5xx status, so such an answer is
            // never parsed.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
