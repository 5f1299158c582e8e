/*
 * Drives the sample game end to end under Robolectric: it presses each button in a fixed order,
 * waits for the expected result lines in the log, then checks the logged results and the customer
 * service page. The role hooks run before login and produce no result, while the other presses
 * each give one result code.
 */
package cc.raltato.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.extend.AkCustomerAct;
import cc.sylerel.paysdk.R;
import cc.sylerel.paysdk.demo.DemoActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The demo: the game's buttons pressed in order, with the SDK's log and each result printed.
 * Run alone with: mvn test -Dtest=DemoActivityTest
 */
@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
    @Test
    public void buttonsInOrderGiveEachResult() throws Exception {
        // Prints what was logged before the test starts, then streams later log lines to standard
        // output.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;
        DemoActivity game = TestSupport.startGame(null);
        int[] buttons = {R.id.testdemo_initBtn, R.id.testdemo_createRole, R.id.testdemo_enterGame,
                R.id.testdemo_levelUpdate, R.id.testdemo_login, R.id.testdemo_pay, R.id.iv_question,
                R.id.testdemo_logout};
        // Parallel to buttons: the log text to wait for after each press, where an empty string
        // means no result is awaited.
        String[] awaited = {"result 1", "", "", "", "result 3", "result 11", "", "result 7"};
        for (int i = 0; i < buttons.length; i++) {
            game.findViewById(buttons[i]).performClick();
            String result = awaited[i];
            if (!result.isEmpty()) {
                TestSupport.waitFor(() -> TestSupport.logged("DemoActivity", result));
            }
        }

        // Each line the game's callback logged: "result CODE DATA".
        Map<String, JSONObject> results = new LinkedHashMap<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DemoActivity")) {
            // A line such as "result 3 {...}" splits into at most three parts, so JSON with spaces
            // stays whole in parts[2]; keying by code means a repeated code keeps its first
            // position but takes its last data.
            String[] parts = item.msg.split(" ", 3);
            results.put(parts[1], new JSONObject(parts[2]));
        }
        // Login gives 3 and the pay press gives 11, the pay-failed code, so the codes arrive in
        // press order 1, 3, 11, 7.
        assertEquals(List.of("1", "3", "11", "7"), new ArrayList<>(results.keySet()));
        assertEquals(AkSDKConfig.AK_GAMEID, results.get("1").getString("game_id"));
        assertEquals(AkSDKConfig.AK_PARTNERID, results.get("1").getString("partner_id"));
        assertEquals(AkSDKConfig.AK_CHANNEL_ID, results.get("1").getString("channel_id"));
        assertEquals("cc.sylerel.paysdk", results.get("1").getString("game_pkg"));
        String uid = results.get("3").getString("uid");
        assertFalse(results.get("3").getString("token").isEmpty());
        // Logout must report the same uid and account as the login did.
        assertEquals(uid, results.get("7").getString("uid"));
        assertEquals(results.get("3").getString("account"), results.get("7").getString("account"));
        assertEquals("false", game.getSharedPreferences("dkmInitData", Context.MODE_PRIVATE)
                .getString("is_show_agree", null));

        Intent customer = shadowOf(game).getNextStartedActivity();
        AkCustomerAct page = Robolectric.buildActivity(AkCustomerAct.class, customer).setup().get();
        WebView webView = page.findViewById(R.id.sylerel_customer_webview);
        // The uid from the login result must be the one the page puts in its URL.
        assertEquals(TestSupport.server() + "/customer?uid=" + uid, shadowOf(webView).getLastLoadedUrl());
    }
}
