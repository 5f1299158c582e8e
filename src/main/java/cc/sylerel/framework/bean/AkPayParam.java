/*
 * Carries one purchase from the game into the SDK: the game sets the price, product name and its
 * own bill id, and the order id stays empty until the server's order is known.
 */
package cc.sylerel.framework.bean;

/**
 * What the game buys: the SDK fills in the order id that the server gives.
 */
public class AkPayParam {
    /**
     * Empty until an order is set; the recharge page puts this value into its pay URL as orderId.
     */
    private String orderID = "";
    private float price;
    private String productName = "";
    private String cpBill = "";

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCpBill() {
        return cpBill;
    }

    public void setCpBill(String cpBill) {
        this.cpBill = cpBill;
    }

    @Override
    public String toString() {
        return "AkPayParam{orderID='" + orderID + "', price=" + price + ", productName='"
                + productName + "', cpBill='" + cpBill + "'}";
    }
}
