/*
 * Bridges a generic proxy game SDK (AkSDK, AkSDKConfig, AKHttpUtil) to the MiCommplatform
 * game-center SDK. Application-level setup reads appId, appKey and orientation from
 * PlatformConfig, and activity-level init requests permissions and reports a result to the AkSDK
 * callback. Login runs miLogin and sends uid and session to server verification, which fills this
 * singleton's uid and account. Payment first asks the server for an order id and pay type, then
 * calls miUniPay or opens a channel-selection screen. mActivity is state shared by login, pay,
 * role submission and exit, so initChannelSDK or onCreate must run before them.
 */
package cc.raltato.mi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.extend.AkCustomerAct;
import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.recharge.AkPayChannelList;
import cc.sylerel.framework.recharge.AkRechargeSelectActivity;
import cc.sylerel.framework.util.AKHttpUtil;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared object holds the current activity and verified user identity, which the asynchronous
 * login, pay and exit listeners read and write later.
 */
public class ProxyPluginSDK {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ProxyPluginSDK instance = null;
    /**
     * Target activity for every MiCommplatform call here; assigned in initChannelSDK and again in
     * hideSystemBars, and stays null until one of them runs.
     */
    private Activity mActivity;
    /**
     * Stays empty until server verification succeeds, and logout sends it back in its payload.
     */
    private String mUid = "";
    private String mAccount = "";
    private String mToken = "";

    private ProxyPluginSDK() {
    }

    /**
     * Scans the running-process list linearly for the given pid; returns null both when the system
     * returns no list and when no entry matches, so callers must handle null.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        } else {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }

            return null;
        }
    }


    /**
     * Takes a plain Context rather than an Activity, so it can run before any activity exists; it
     * only configures and starts MiCommplatform, and the game is told about init later by
     * initChannelSDK.
     */
    public void applicationOnCreate(Context context) {
        // The element check is switched off before Init is called, since Init reads that setting.
        MiCommplatform.setCheckSDKElements(false);
        AKLogUtil.e("result", "init start");
        String appId =
                PlatformConfig.getInstance().getData("appId", "");
        String appKey =
                PlatformConfig.getInstance().getData("appKey", "");
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(appId);
        appInfo.setAppKey(appKey);
//横竖屏设置，目前sdk提供横屏和竖屏两种呈现模式。
//默认模式为横屏模式 ScreenOrientation.horizontal
        String orientation = PlatformConfig.getInstance().getData("orientation","0");
        // Only the exact string "0" gives horizontal; a missing key defaults to "0", and any other
        // value, e.g. "1" or "landscape", selects vertical.
        if(orientation.equals("0")){
            appInfo.setOrientation(ScreenOrientation.horizontal);
        }else{
            appInfo.setOrientation(ScreenOrientation.vertical);
        }
        // Both listener callbacks are empty, so neither the splash end nor the init code is acted
        // on here.
        MiCommplatform.Init(context, appInfo, new OnInitProcessListener() {
            @Override
            public void onMiSplashEnd() {
            }

            @Override
            public void finishInitProcess(List<String> list, int code) {
            }
        });

    }

    public static ProxyPluginSDK getInstance() {
        if (instance == null) {
            instance = new ProxyPluginSDK();
        }
        return instance;
    }

    /**
     * Intentionally empty; real setup is split between applicationOnCreate and initChannelSDK.
     */
    public void init() {
    }

    /**
     * Caches the AkSDK activity, runs the permission and agreement calls, then marks init done and
     * reports code 1 right away without waiting for any result from those calls.
     */
    public void initChannelSDK() {
        mActivity = AkSDK.getInstance().getActivity();
        AKLogUtil.e("result", "init start");
        MiCommplatform.getInstance().requestPermission(mActivity);
        MiCommplatform.getInstance().onUserAgreed(mActivity);
        AKLogUtil.e("XiaoMi","Init success");
        AkSDKConfig.getInstance().setIsInit(true);
        JSONObject initInfo = new JSONObject();
        try {
            initInfo.put("game_id", AkSDKConfig.AK_GAMEID);
            initInfo.put("partner_id", AkSDKConfig.AK_PARTNERID);
            initInfo.put("channel_id", AkSDKConfig.AK_CHANNEL_ID);
            initInfo.put("game_pkg", PlatformConfig.getInstance().getData("AK_GAME_PKG", ""));

            // If building the JSON throws, this callback is skipped, so the game never hears about
            // init, even though isInit is already true.
            AkSDK.getInstance().getResultCallback().onResult(1, initInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the MiCommplatform login; only result code 0 continues to server verification, and
     * every other code except -18006 reports code 4 to the game.
     */
    public void login() {
        final MiCommplatform miCommplatform = MiCommplatform.getInstance();
        // Agreement is signalled again before login, so login does not depend on initChannelSDK
        // having made that call.
        miCommplatform.onUserAgreed(mActivity);
        AKLogUtil.e("resultMI开始登陆");
        miCommplatform.miLogin(mActivity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                switch (code) {
                    case -18006:
                        AKLogUtil.e("MI_XIAOMI_PAYMENT_ERROR_ACTION_EXECUTED");
                        break;
                    case -102:
                        AKLogUtil.e("login failed","登录失败");
                        AkSDK.getInstance().getResultCallback().onResult(4, StringUtil.toJSON("{msg:'登录失败'}"));
                        break;
                    case -12:
                        AkSDK.getInstance().getResultCallback().onResult(4, StringUtil.toJSON("{msg:'登录失败'}"));
                        break;
                    default:
                        AKLogUtil.e("login failed","登录失败");
                        AkSDK.getInstance().getResultCallback().onResult(4, StringUtil.toJSON("{msg:'登录失败'}"));
                        break;
                    // The case order does not matter in a switch; code 0 is matched even though it
                    // follows default.
                    case 0:
                        AKLogUtil.e("login success","登录成功");
                        String uid = miAccountInfo.getUid();
                        String session = miAccountInfo.getSessionId();
                        // A TreeMap fulfils the SortedMap parameter and orders keys
                        // alphabetically, so cp_token comes before cp_uid.
                        SortedMap<String, String> sortedMap = new TreeMap<String, String>();
                        sortedMap.put("cp_uid", uid);
                        sortedMap.put("cp_token", session);
                        loginVerifyToken(sortedMap);
                        break;
                }
            }
        });
        // Runs as soon as miLogin returns, before and regardless of the login listener's outcome.
        DkmUpdataEventCls.trackEvent("open_user_win_success",null);

    }

    /**
     * Sends cp_uid and cp_token to AKHttpUtil.authLogin. On success it copies sUid and sAccount
     * from AkSDKConfig, not from data, so those must already be set when onSuccess runs. It also
     * flips the login flag.
     */
    public void loginVerifyToken(SortedMap<String, String> param) {
        AKHttpUtil.authLogin(param, new AKHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                AKLogUtil.e("loginVerifyToken", "onSuccess data: " + data);
                AKLogUtil.e("校验成功！");
                mUid = AkSDKConfig.sUid;
                mAccount = AkSDKConfig.sAccount;
                AkSDKConfig.getInstance().setIsLogin(true);

            }

            @Override
            public void onFaile(String msg) {
                // Failure is only logged; no onResult is sent, so the game gets no login result on
                // this path.
                AKLogUtil.e("loginVerifyToken", "onFaile msg: " + msg);
            }
        });

    }

    /**
     * Sends code 7 with the cached uid and account. A JSONException still reaches onResult, but
     * with whatever fields were put before it.
     */
    public void logout() {
        JSONObject js = new JSONObject();
        try {
            js.put("uid", mUid);
            js.put("account", mAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AkSDKConfig.getInstance().setIsLogin(false);
        // Resets the stored is_show_agree flag to "false" in the dkmInitData preferences, in
        // private mode, on every logout.
        SharePreferencesHelper.getInstance().setCommonPreferences(x.app(),
                Context.MODE_PRIVATE,"dkmInitData",    "is_show_agree","false");
        AkSDK.getInstance().getResultCallback().onResult(7, js);

    }

    /**
     * With no sUid it starts login instead and drops this pay request, so the caller must request
     * payment again. Otherwise the server creates an order and chooses how payment proceeds.
     */
    public void localpay(final AkPayParam param) {

        if (AkSDKConfig.sUid == null || TextUtils.isEmpty(AkSDKConfig.sUid)) {
            login();
        } else {
            AKHttpUtil.SdkParentOrderId(null, param, new AKHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        // A missing orderId leaves an empty order id, which is still stored on
                        // param and passed on.
                        String orderid = "";
                        if (data.has("orderId")) {
                            orderid = data.getString("orderId");
                        }
                        param.setOrderID(orderid);

                        // payType defaults to 1 (direct SDK pay). E.g.
                        // {"orderId":"A1","payType":2,"payChannel":["x","y"]} sets order A1,
                        // builds payList [x, y] and opens the selection screen.
                        int payType = 1;
                        if (data.has("payType")) {
                            payType = data.getInt("payType");
                        }
                        switch (payType) {
                            case 1:
                                SdkPay(param);
                                break;
                            case 2:
                                AKLogUtil.d(data.toString());
                                JSONArray payChannels = new JSONArray();
                                if (data.has("payChannel")) {
                                    payChannels = data.getJSONArray("payChannel");
                                }
                                ArrayList<String> payList = new ArrayList<String>();
                                for (int i = 0; i < payChannels.length(); i++) {
                                    // Each payChannel element must be a JSON string, since it is
                                    // cast straight to String.
                                    payList.add(i, (String) payChannels.get(i));
                                }
                                AkPayChannelList.setServerPayList(payList);
                                Intent intent = new Intent(mActivity, AkRechargeSelectActivity.class);
                                // The pay parameters are handed over through a static setter
                                // before the activity starts, so the new activity can read them.
                                AkRechargeSelectActivity.setAkPayParam(param);
                                mActivity.startActivity(intent);
                                break;
                            // payType 3 ends the flow here with no pay call and no result sent.
                            case 3:
                                break;
                            default:
                                SdkPay(param);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFaile(String msg) {
                    AKLogUtil.e("payOrderId", "创建订单失败：" + msg);
                    AkSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'支付失败'}"));
                }
            });

        }


    }

    /**
     * Reads onEnterRoleInfo without a null check, so enterGame's role data must exist before any
     * payment. It fills the extra bundle, records payment start, and calls miUniPay. Only code 0
     * records completion and reports 9, and -18006 reports nothing.
     */
    public void SdkPay(final AkPayParam param) {
        AKLogUtil.e("AkPayParam",param.toString());
        Bundle extraInfo = new Bundle();
        extraInfo.putString("balance", "");
        extraInfo.putString("vip", "");
        extraInfo.putString("lv", ""+AkSDKConfig.onEnterRoleInfo.getRoleLevel());
        extraInfo.putString("partyName", "");
        extraInfo.putString("roleName", AkSDKConfig.onEnterRoleInfo.getRoleName());
        extraInfo.putString("roleId", AkSDKConfig.onEnterRoleInfo.getRoleId());
        // The serverName key carries the server id, not getServerName.
        extraInfo.putString("serverName", AkSDKConfig.onEnterRoleInfo.getServerId());
        AKStatistics.getInstance().setPaymentStart(param.getOrderID(),
                "mi", "CNY", param.getPrice());
        AKStatistics.getInstance().setGamePaymentStart(AkSDKConfig.onEnterRoleInfo,param,
                param.getOrderID(),
                "mi", "CNY", param.getPrice(),0.0f,param.getProductName(),1);
        AKLogUtil.e(param.getCpBill());
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(param.getOrderID());
        // The order id is used both as the CP order id and as the CP user info.
        miBuyInfo.setCpUserInfo(param.getOrderID());
        // The cast truncates any fraction, e.g. a price of 6.5 is sent as 6.
        miBuyInfo.setAmount((int)param.getPrice());
        miBuyInfo.setExtraInfo(extraInfo);
        AKLogUtil.e("Pay",miBuyInfo.toString());
        try {
            MiCommplatform.getInstance().miUniPay(mActivity, miBuyInfo,
                    new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int code) {
                    AKLogUtil.e("miUniPay", "" + code);
                    switch (code) {
                        case -18006:
                            break;
                        case -18004:
                            AkSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'支付失败'}"));
                            break;
                        case -18003:
                            AkSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'支付失败'}"));
                            break;
                        case 0:
                            AKStatistics.getInstance().setPayment(param.getOrderID(),
                                    "mi", "CNY", param.getPrice());
                            AKStatistics.getInstance().setGamePayment(AkSDKConfig.onEnterRoleInfo,param,
                                    param.getOrderID(),
                                    "mi", "CNY", param.getPrice(),0.0f,param.getProductName(),1);
                            AkSDK.getInstance().getResultCallback().onResult(9, StringUtil.toJSON("{msg:'支付成功'}"));
                            DkmUpdataEventCls.trackEvent("pay_success",null);
                            break;
                        default:
                            AkSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'支付失败'}"));
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens when AkSDK has no current activity.
     */
    public void openCustomerserviceCenter() {
        if (AkSDK.getInstance().getActivity() != null) {
            Intent intent = new Intent(AkSDK.getInstance().getActivity(), AkCustomerAct.class);
            AkSDK.getInstance().getActivity().startActivity(intent);
        }
    }

    /**
     * Maps a proxy role onto RoleData; the level is stringified and zone fields are always empty
     * strings.
     */
    private void subRoleData(AkRoleParam roleParam) {
        RoleData data = new RoleData();
        data.setLevel(""+roleParam.getRoleLevel());      //玩家级别
        data.setRoleId(roleParam.getRoleId());     //角色ID
        data.setRoleName(roleParam.getRoleName()); //角色名字
        data.setServerId(roleParam.getServerId());  //服务器ID
        data.setServerName(roleParam.getServerName());  //服务器名字
        data.setZoneId("");
        data.setZoneName("");
        MiCommplatform.getInstance().submitRoleData(mActivity, data);

    }

    public void CheckUpdateStart() {

    }

    public void CheckUpdateFinish() {

    }

    public void ClickEnterGameButton() {

    }

    /**
     * Each role hook skips submission when the matching AkSDKConfig role info is null.
     */
    public void createRole() {
        if (AkSDKConfig.onCreateRoleInfo != null) {
            subRoleData(AkSDKConfig.onCreateRoleInfo);
        }
    }

    public void enterGame() {
        if (AkSDKConfig.onEnterRoleInfo != null) {
            subRoleData(AkSDKConfig.onEnterRoleInfo);
        }
    }

    public void roleUpLevel() {
        if (AkSDKConfig.onLevelUpRoleInfo != null) {
            subRoleData(AkSDKConfig.onLevelUpRoleInfo);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    /**
     * Also sets mActivity, through hideSystemBars, so lifecycle order can make this the first
     * assignment.
     */
    public void onCreate(Bundle savedInstanceState) {
        hideSystemBars();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent newIntent) {
    }

    public void onStop() {
    }

    /**
     * MiCommplatform cleanup runs only when an activity was ever stored.
     */
    public void onDestroy() {
        if (mActivity != null) {
            MiCommplatform.getInstance().onMainActivityDestory();
        }
    }

    public void onRestart() {
    }

    /**
     * Always returns true, consuming the back press; the exit listener kills this process only
     * when it gets code 10001.
     */
    public boolean onBackPressed() {
        MiCommplatform.getInstance().miAppExit(mActivity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                if (code == 10001) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Reassigns mActivity from AkSDK, then applies immersive fullscreen flags to the decor view;
     * with no activity it stops there.
     */
    private void hideSystemBars() {
        mActivity = AkSDK.getInstance().getActivity();
        if (mActivity == null) {
            return;
        }
        View decorView = mActivity.getWindow().getDecorView();
        // Immersive sticky lets swiped-in system bars hide again on their own, and the layout
        // flags let content extend under hidden bars without resizing.
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // 隐藏导航条
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                // 隐藏状态栏
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(visibility);

        //9.0刘海屏，设置填充
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android 9 and later the window may lay out into the short-edge display cutout;
            // the attributes object is changed in place.
            mActivity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

}
