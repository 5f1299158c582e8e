package cc.sylerel.framework;

import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.PlatformConfig;

/**
 * SDK state: the ids from the platform config, the logged-in user, and the role info the game
 * sets before calling the role hooks.
 */
public class AkSDKConfig {
    private static AkSDKConfig instance = null;

    public static String AK_GAMEID = PlatformConfig.getInstance().getData("AK_GAMEID", "");
    public static String AK_PARTNERID = PlatformConfig.getInstance().getData("AK_PARTNERID", "");
    public static String AK_CHANNEL_ID = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "");

    /**
     * Set by AKHttpUtil.authLogin from the server's verification answer.
     */
    public static String sUid = "";
    public static String sAccount = "";

    public static AkRoleParam onCreateRoleInfo;
    public static AkRoleParam onEnterRoleInfo;
    public static AkRoleParam onLevelUpRoleInfo;

    private boolean isInit = false;
    private boolean isLogin = false;

    public static AkSDKConfig getInstance() {
        if (instance == null) {
            instance = new AkSDKConfig();
        }
        return instance;
    }

    public void setIsInit(boolean isInit) {
        this.isInit = isInit;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
