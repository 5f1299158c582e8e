/*
 * Checks how ProxyPluginSDK links the game, the Mi platform calls and the SDK server, under
 * Robolectric. Each test starts the game with a shared results collector and may set
 * MiCommplatform's static loginCode, payCode or exitCode to choose an outcome. It then asserts on
 * the result codes the game received, on lines logged under MiCommplatform and AKSDK, and on what
 * the test server recorded. The waits poll until a code or a log line appears, because server
 * calls finish on other threads.
 */
package cc.raltato.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.recharge.AkRechargeSelectActivity;
import cc.sylerel.framework.util.AKHttpUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.paysdk.R;
import cc.sylerel.paysdk.demo.DemoActivity;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ProxyPluginSDKTest {
    /**
     * Collects the result codes the game's callback receives, in arrival order.
     */
    private final TestSupport.Results results = new TestSupport.Results();
    private final ProxyPluginSDK sdk = ProxyPluginSDK.getInstance();

    /**
     * Returns only once the game has seen code 3, so later steps run as a logged-in user.
     */
    private void login() throws InterruptedException {
        sdk.login();
        TestSupport.waitFor(() -> results.codes.contains(3));
    }

    /**
     * A nanoTime suffix gives each bill its own id; the param is returned so the test can read the
     * order id the SDK filled in.
     */
    private AkPayParam pay(float price) {
        AkPayParam param = new AkPayParam();
        param.setPrice(price);
        param.setProductName("ruby pack");
        param.setCpBill("bill-" + System.nanoTime());
        sdk.localpay(param);
        return param;
    }

    @Test
    public void applicationStartGivesConfigToMiSdk() {
        PlatformConfig config = PlatformConfig.getInstance();
        // Orientation 0 in the config is expected to reach the Mi init call as horizontal, along
        // with the config's appId and appKey.
        assertEquals("0", config.getData("orientation", ""));
        assertTrue(TestSupport.logged("MiCommplatform", "Init appId=" + config.getData("appId", "")
                + " appKey=" + config.getData("appKey", "") + " orientation=horizontal"));
    }

    @Test
    public void miLoginFailuresGiveCode4AndCancelGivesNothing() throws Exception {
        TestSupport.startGame(results);
        // Each of these login codes must give exactly one code 4; -18006 then adds nothing and
        // makes no /login request.
        for (int code : new int[] {-102, -12, -1}) {
            MiCommplatform.loginCode = code;
            sdk.login();
        }
        assertEquals(List.of(4, 4, 4), results.codes);
        MiCommplatform.loginCode = -18006;
        sdk.login();
        assertEquals(3, results.codes.size());
        assertFalse(TestSupport.logged("AKSDK", "/login answered"));
    }

    @Test
    public void serverRefusesLoginWithoutToken() throws Exception {
        TestSupport.startGame(results);
        // With cp_token empty the server answers a non-zero code, so post passes its msg to
        // onFaile, authLogin never reports code 3, and sUid keeps its empty value.
        TreeMap<String, String> param = new TreeMap<>();
        param.put("cp_uid", "20000001");
        param.put("cp_token", "");
        List<String> failures = new ArrayList<>();
        AKHttpUtil.authLogin(param, new AKHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onFaile(String msg) {
                failures.add(msg);
            }
        });
        TestSupport.waitFor(() -> !failures.isEmpty());
        assertEquals("cp_uid and cp_token are required", failures.get(0));
        assertTrue(results.codes.isEmpty());
        assertEquals("", AkSDKConfig.sUid);
    }

    @Test
    public void payWhenLoggedOutStartsLoginInstead() throws Exception {
        // Without a login, the pay call is expected to start the Mi login instead; only code 3
        // follows and no /order request is made.
        TestSupport.startGame(results);
        pay(6);
        assertTrue(TestSupport.logged("MiCommplatform", "miLogin"));
        TestSupport.waitFor(() -> results.codes.contains(3));
        assertEquals(List.of(3), results.codes);
        assertFalse(TestSupport.logged("AKSDK", "/order answered"));
    }

    @Test
    public void paidMiPaymentGives9AndReportsPaymentEvents() throws Exception {
        TestSupport.startGame(results);
        // Set before login so the payment can carry this role; the Mi log must then show its id,
        // name, level and server.
        AkSDKConfig.onEnterRoleInfo = new AkRoleParam("role-9", "Mage", 7, "s2", "Server 2");
        login();
        MiCommplatform.payCode = 0;
        AkPayParam param = pay(6.5f);
        TestSupport.waitFor(() -> results.codes.contains(9));
        String order = param.getOrderID();
        // The server's order id appears as both cpOrderId and cpUserInfo, and a price of 6.5 is
        // expected to show as amount=6.
        assertTrue(TestSupport.logged("MiCommplatform", "MiBuyInfo{cpOrderId=" + order + ", cpUserInfo=" + order
                + ", amount=6,"));
        assertTrue(TestSupport.logged("MiCommplatform", "roleId=role-9"));
        assertTrue(TestSupport.logged("MiCommplatform", "roleName=Mage"));
        assertTrue(TestSupport.logged("MiCommplatform", "lv=7"));
        assertTrue(TestSupport.logged("MiCommplatform", "serverName=s2"));
        // open_user_win_success, the four payment events and pay_success
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("AKSDK").stream()
                .filter(item -> item.msg.startsWith("/event answered")).count() >= 6);
        // /events returns what the test server recorded; each payment event must carry the current
        // uid and params whose order_id starts with the order, and the quotes are escaped because
        // params is JSON inside JSON.
        String events = TestSupport.get("/events");
        for (String event : new String[] {"payment_start", "game_payment_start", "payment", "game_payment"}) {
            assertTrue(event, events.contains("{\"event\":\"" + event + "\",\"uid\":\"" + AkSDKConfig.sUid
                    + "\",\"params\":\"{\\\"order_id\\\":\\\"" + order));
        }
        assertTrue(events.contains("\"pay_success\""));
    }

    @Test
    public void payType2ListsServerChannelsAndTapLoadsPayPage() throws Exception {
        DemoActivity game = TestSupport.startGame(results);
        // Makes the test server answer orders with pay type 2 and the channels alipay and wechat,
        // before login and pay.
        TestSupport.get("/settings?payType=2&payChannel=alipay,wechat");
        login();
        AkPayParam param = pay(30);
        // The select activity starts only after the /order answer comes back, so the test polls
        // for it.
        TestSupport.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        AkRechargeSelectActivity select = Robolectric.buildActivity(AkRechargeSelectActivity.class, intent)
                .setup().get();
        ListView list = select.findViewById(R.id.raltato_id_channel_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("alipay", list.getAdapter().getItem(0));
        assertEquals("wechat", list.getAdapter().getItem(1));

        // Position 1 is wechat, so the page URL must carry channel=wechat.
        list.performItemClick(null, 1, 1);
        WebView webView = select.findViewById(R.id.sylerel_pay_webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(TestSupport.server() + "/pay?orderId=" + param.getOrderID() + "&channel=wechat", url);
        String page = TestSupport.get(url.substring(TestSupport.server().length()));
        // The served page must show the product, the price as sent (30.0 for 30) and the channel.
        assertTrue(page, page.contains("ruby pack") && page.contains("30.0") && page.contains("wechat"));
        // Showing the pay page gives no result code; only the login's 3 is recorded.
        assertEquals(List.of(3), results.codes);
    }

    @Test
    public void payType3EndsWithNoPayAndNoResult() throws Exception {
        DemoActivity game = TestSupport.startGame(results);
        TestSupport.get("/settings?payType=3");
        login();
        pay(6);
        TestSupport.waitFor(() -> TestSupport.logged("AKSDK", "/order answered"));
        // Runs the main-thread callbacks posted after the /order answer, so the asserts see their
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
        // Pay type 3 must start nothing, call no Mi payment and report no result.
        assertEquals(List.of(3), results.codes);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(TestSupport.logged("MiCommplatform", "miUniPay"));
    }

    @Test
    public void customerServiceNeedsAnActivity() throws Exception {
        TestSupport.startGame(results);
        // Re-initialises with a null activity; opening customer service must then start no
        // activity.
        AkSDK.getInstance().init(null, results);
        sdk.openCustomerserviceCenter();
        Application app = RuntimeEnvironment.getApplication();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void roleHooksSubmitTheMatchingRoleAndSkipNull() throws Exception {
        TestSupport.startGame(results);
        // With no role info set, each hook must submit nothing.
        sdk.createRole();
        sdk.enterGame();
        sdk.roleUpLevel();
        assertFalse(TestSupport.logged("MiCommplatform", "submitRoleData"));
        AkSDKConfig.onCreateRoleInfo = new AkRoleParam("role-c", "Bard", 1, "s3", "Server 3");
        AkSDKConfig.onEnterRoleInfo = new AkRoleParam("role-e", "Bard", 2, "s3", "Server 3");
        AkSDKConfig.onLevelUpRoleInfo = new AkRoleParam("role-l", "Bard", 12, "s3", "Server 3");
        sdk.createRole();
        sdk.enterGame();
        sdk.roleUpLevel();
        List<String> submitted = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiCommplatform")) {
            if (item.msg.startsWith("submitRoleData")) {
                submitted.add(item.msg);
            }
        }
        // One submission per hook, in call order, each with its own role; the zone fields go out
        // empty.
        assertEquals(3, submitted.size());
        assertTrue(submitted.get(0).contains("roleId=role-c"));
        assertTrue(submitted.get(1).contains("roleId=role-e"));
        assertEquals("submitRoleData RoleData{level=12, roleId=role-l, roleName=Bard, serverId=s3, "
                + "serverName=Server 3, zoneId=, zoneName=}", submitted.get(2));
    }

    @Test
    public void lifecycleGoesFullScreenCleansUpAndExitsOn10001() throws Exception {
        DemoActivity game = TestSupport.startGame(results);
        int flags = game.getWindow().getDecorView().getSystemUiVisibility();
        int immersive = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // All six immersive flags must be set, whatever other flags are on.
        assertEquals(immersive, flags & immersive);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                game.getWindow().getAttributes().layoutInDisplayCutoutMode);

        sdk.onDestroy();
        assertTrue(TestSupport.logged("MiCommplatform", "onMainActivityDestory"));

        MiCommplatform.exitCode = 0;
        // Exit code 0 lets the back press through without killing the process.
        game.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        MiCommplatform.exitCode = 10001;
        // Exit code 10001 makes onBackPressed report the press as handled and kill the process,
        // while the activity is not finishing.
        assertTrue(sdk.onBackPressed());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(game.isFinishing());

        AkSDK.getInstance().init(null, results);
        // With a null activity, onCreate must complete without throwing.
        sdk.onCreate(null);
    }

    @Test
    public void processNameIsFoundByPid() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getPackageName(), ProxyPluginSDK.getProcessName(app, Process.myPid()));
        // A pid with no running process gives null.
        assertNull(ProxyPluginSDK.getProcessName(app, -1));
    }
}
