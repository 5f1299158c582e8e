package cc.sylerel.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {
    /**
     * Parses lenient JSON such as {msg:'...'}; text that does not parse gives an empty object.
     */
    public static JSONObject toJSON(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            AKLogUtil.e("StringUtil", "not JSON: " + text);
            return new JSONObject();
        }
    }
}
