package cc.sylerel.openapi;

import org.json.JSONObject;

/**
 * The game's callback for every SDK result. Codes: 1 init done, 3 login succeeded, 4 login failed,
 * 7 logged out, 9 paid, 11 pay failed.
 */
public interface ResultCallback {
    void onResult(int code, JSONObject data);
}
