/*
 * Uploads one tracking event to /event as a form with the event name, the current uid and the
 * params as a JSON string; success is ignored and failure is only logged under the event's name.
 */
package cc.sylerel.publicclass.dkm.event;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKHttpUtil;
import cc.sylerel.framework.util.AKLogUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Uploads tracking events to the SDK server; a failed upload is only logged.
 */
public class DkmUpdataEventCls {
    public static void trackEvent(final String event, JSONObject params) {
        Map<String, String> form = new TreeMap<String, String>();
        form.put("event", event);
        form.put("uid", AkSDKConfig.sUid);
        // A null params object is sent as {}, so the server always gets valid JSON.
        form.put("params", params == null ? "{}" : params.toString());
        AKHttpUtil.post("/event", form, new AKHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onFaile(String msg) {
                AKLogUtil.e("trackEvent", event + " not uploaded: " + msg);
            }
        });
    }
}
