/*
 * Builds the JSON for payment events and hands each one to the event uploader under a fixed event
 * name. The two plain calls send order id, pay type, currency and amount. The two game calls send
 * the same four keys, then add the role's id, name, level and server id, the game's bill id, the
 * virtual amount, the product name and the count. The start and finish variants of each pair
 * differ only in the event name.
 */
package cc.sylerel.framework.plugin;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment statistics: each call is reported as one event, with its values, to the SDK server.
 */
public class AKStatistics {
    private static AKStatistics instance = null;

    public static AKStatistics getInstance() {
        if (instance == null) {
            instance = new AKStatistics();
        }
        return instance;
    }

    /**
     * Reports that a payment began; the upload runs in the background, and only its failure is
     * logged.
     */
    public void setPaymentStart(String orderId, String payType, String currency, float amount) {
        DkmUpdataEventCls.trackEvent("payment_start", payment(orderId, payType, currency, amount));
    }

    public void setPayment(String orderId, String payType, String currency, float amount) {
        DkmUpdataEventCls.trackEvent("payment", payment(orderId, payType, currency, amount));
    }

    public void setGamePaymentStart(AkRoleParam role, AkPayParam param, String orderId, String payType,
                                    String currency, float amount, float virtualAmount, String productName, int count) {
        DkmUpdataEventCls.trackEvent("game_payment_start",
                gamePayment(role, param, orderId, payType, currency, amount, virtualAmount, productName, count));
    }

    public void setGamePayment(AkRoleParam role, AkPayParam param, String orderId, String payType,
                               String currency, float amount, float virtualAmount, String productName, int count) {
        DkmUpdataEventCls.trackEvent("game_payment",
                gamePayment(role, param, orderId, payType, currency, amount, virtualAmount, productName, count));
    }

    /**
     * Builds a fresh object on each call; org.json refuses a NaN or infinite number, so such an
     * amount prints the stack trace and leaves the object with order_id, pay_type and currency
     * only.
     */
    private JSONObject payment(String orderId, String payType, String currency, float amount) {
        JSONObject params = new JSONObject();
        try {
            params.put("order_id", orderId);
            params.put("pay_type", payType);
            params.put("currency", currency);
            params.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private JSONObject gamePayment(AkRoleParam role, AkPayParam param, String orderId, String payType,
                                   String currency, float amount, float virtualAmount, String productName, int count) {
        // Starts from the four payment keys so both event kinds share them; the puts below stop at
        // the first refused value, so a NaN virtualAmount also leaves out product_name and count.
        JSONObject params = payment(orderId, payType, currency, amount);
        try {
            params.put("role_id", role.getRoleId());
            params.put("role_name", role.getRoleName());
            params.put("role_level", role.getRoleLevel());
            params.put("server_id", role.getServerId());
            params.put("cp_bill", param.getCpBill());
            params.put("virtual_amount", virtualAmount);
            params.put("product_name", productName);
            params.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
