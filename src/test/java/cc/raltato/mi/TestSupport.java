package cc.raltato.mi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.ResultCallback;
import cc.sylerel.paysdk.demo.DemoActivity;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Starts the game against the SDK server replacement that the build runs, and waits on it. */
final class TestSupport {
    /** The game's results, in order. */
    static final class Results implements ResultCallback {
        final List<Integer> codes = new ArrayList<>();
        final List<JSONObject> data = new ArrayList<>();

        @Override
        public void onResult(int code, JSONObject json) {
            codes.add(code);
            data.add(json);
        }

        JSONObject last(int code) {
            return data.get(codes.lastIndexOf(code));
        }
    }

    /** A fresh game: logged out, no roles, the Mi stand-in's default answers, pay route 1. */
    static DemoActivity startGame(ResultCallback callback) throws Exception {
        AkSDKConfig.sUid = "";
        AkSDKConfig.sAccount = "";
        AkSDKConfig.onCreateRoleInfo = null;
        AkSDKConfig.onEnterRoleInfo = null;
        AkSDKConfig.onLevelUpRoleInfo = null;
        MiCommplatform.loginCode = 0;
        MiCommplatform.payCode = -18004;
        MiCommplatform.exitCode = 10001;
        get("/settings?payType=1&payChannel=alipay,wechat");
        DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        if (callback != null) {
            AkSDK.getInstance().init(activity, callback);
        }
        return activity;
    }

    static String server() {
        return PlatformConfig.getInstance().getData("AK_SERVER_URL", "");
    }

    /** GET from the SDK server, waiting for it to come up. */
    static String get(String path) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (InputStream in = new URL(server() + path).openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Runs the main looper until done holds, as the server's answers arrive. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
