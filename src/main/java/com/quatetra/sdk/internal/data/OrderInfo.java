/*
 * Gson model of an order. The annotations map the server's snake_case keys, and absent keys leave
 * fields at their Java defaults: null for the two strings and payMode, false for the primitive gs.
 * The getters and setters expose the fields unchanged.
 */
package com.quatetra.sdk.internal.data;

import com.google.gson.annotations.SerializedName;

public class OrderInfo {

    // 订单id
    @SerializedName("order_id")
    private String orderId;
    // 订单号
    @SerializedName("order_number")
    private String orderNumber;
    // 支付方式，2 表示使用渠道支付；可以为空
    @SerializedName("pay_mode")
    private Integer payMode;
    // 是否使用平台币支付页
    @SerializedName("is_gs")
    private boolean gs;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Integer getPayMode() {
        return payMode;
    }

    public void setPayMode(Integer payMode) {
        this.payMode = payMode;
    }

    public boolean isGs() {
        return gs;
    }

    public void setGs(boolean gs) {
        this.gs = gs;
    }
}
