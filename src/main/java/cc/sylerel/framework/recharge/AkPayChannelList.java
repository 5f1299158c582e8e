package cc.sylerel.framework.recharge;

import java.util.ArrayList;

/**
 * The pay channels that the server offers for the current order.
 */
public class AkPayChannelList {
    private static ArrayList<String> serverPayList = new ArrayList<String>();

    public static void setServerPayList(ArrayList<String> payList) {
        serverPayList = payList;
    }

    public static ArrayList<String> getServerPayList() {
        return serverPayList;
    }
}
