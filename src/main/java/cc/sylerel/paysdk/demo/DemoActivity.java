/*
 * Acts as a sample game screen: it registers a result callback that logs every SDK result under
 * the tag DemoActivity, forwards onCreate, onDestroy and back presses to ProxyPluginSDK, and maps
 * each button to one SDK call. Role buttons store a fresh role in AkSDKConfig before calling the
 * matching hook. The pay button builds a new purchase with a time-based bill id.
 */
package cc.sylerel.paysdk.demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cc.raltato.mi.ProxyPluginSDK;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.ResultCallback;
import cc.sylerel.paysdk.R;

import org.json.JSONObject;

/**
 * The game's main activity: one button for each SDK call, and a callback that logs each result.
 */
public class DemoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "DemoActivity";
    private int roleLevel = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sylerel_demotest_main);
        // Must come before any other SDK call, so it precedes the plug-in's onCreate.
        AkSDK.getInstance().init(this, new ResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                // Logs as "result CODE DATA"; the tests split this line on spaces to read the code
                // and the JSON.
                Log.i(TAG, "result " + code + " " + data);
            }
        });
        ProxyPluginSDK.getInstance().onCreate(savedInstanceState);
        int[] buttons = {R.id.testdemo_initBtn, R.id.testdemo_login, R.id.testdemo_logout, R.id.testdemo_pay,
                R.id.testdemo_createRole, R.id.testdemo_enterGame, R.id.testdemo_levelUpdate, R.id.iv_question};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        ProxyPluginSDK sdk = ProxyPluginSDK.getInstance();
        switch (v.getId()) {
            case R.id.testdemo_initBtn:
                sdk.initChannelSDK();
                break;
            case R.id.testdemo_login:
                sdk.login();
                break;
            case R.id.testdemo_logout:
                sdk.logout();
                break;
            case R.id.testdemo_pay:
                AkPayParam param = new AkPayParam();
                param.setPrice(6);
                param.setProductName("60 gems");
                // The time in milliseconds gives each press its own bill unless two presses fall
                // in the same millisecond.
                param.setCpBill("bill-" + System.currentTimeMillis());
                sdk.localpay(param);
                break;
            case R.id.testdemo_createRole:
                AkSDKConfig.onCreateRoleInfo = role();
                sdk.createRole();
                break;
            case R.id.testdemo_enterGame:
                AkSDKConfig.onEnterRoleInfo = role();
                sdk.enterGame();
                break;
            case R.id.testdemo_levelUpdate:
                // Raised before the role is built, so the first level-up reports level 2.
                roleLevel++;
                AkSDKConfig.onLevelUpRoleInfo = role();
                sdk.roleUpLevel();
                break;
            case R.id.iv_question:
                sdk.openCustomerserviceCenter();
                break;
        }
    }

    /**
     * The id, name and server never change; only the level differs between calls.
     */
    private AkRoleParam role() {
        return new AkRoleParam("role-1", "Hero", roleLevel, "s1", "Server 1");
    }

    @Override
    protected void onDestroy() {
        ProxyPluginSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only when the plug-in returns false, meaning it did not handle the press, does the
        // activity's default back behaviour run.
        if (!ProxyPluginSDK.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }
}
