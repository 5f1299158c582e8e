/*
 * Stand-in for the Xiaomi game-center SDK, which is not rebuilt here (sign-in and billing
 * service): only the members the channel plug-in calls.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Logs each call with its values and answers with the codes below.
 */
public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static MiCommplatform instance = null;

    /** miLogin's answer: 0 signs the player in as loginUid with a fresh session id. */
    public static int loginCode = 0;
    public static String loginUid = "20000001";
    /** miUniPay's answer: -18004, unpaid; only test code sets 0, paid. */
    public static int payCode = -18004;
    /** miAppExit's answer: 10001, the player leaves the game. */
    public static int exitCode = 10001;

    public static MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public static void setCheckSDKElements(boolean check) {
        Log.d(TAG, "setCheckSDKElements " + check);
    }

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        Log.d(TAG, "Init appId=" + appInfo.getAppId() + " appKey=" + appInfo.getAppKey()
                + " orientation=" + appInfo.getOrientation());
        listener.finishInitProcess(new ArrayList<String>(), 0);
        listener.onMiSplashEnd();
    }

    public void requestPermission(Activity activity) {
        Log.d(TAG, "requestPermission " + activity);
    }

    public void onUserAgreed(Activity activity) {
        Log.d(TAG, "onUserAgreed " + activity);
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        Log.d(TAG, "miLogin answers " + loginCode);
        MiAccountInfo account = null;
        if (loginCode == 0) {
            account = new MiAccountInfo(loginUid, UUID.randomUUID().toString());
        }
        listener.finishLoginProcess(loginCode, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        Log.d(TAG, "miUniPay " + buyInfo + " answers " + payCode);
        listener.finishPayProcess(payCode);
    }

    public void submitRoleData(Activity activity, RoleData data) {
        Log.d(TAG, "submitRoleData " + data);
    }

    public void onMainActivityDestory() {
        Log.d(TAG, "onMainActivityDestory");
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        Log.d(TAG, "miAppExit answers " + exitCode);
        listener.onExit(exitCode);
    }
}
