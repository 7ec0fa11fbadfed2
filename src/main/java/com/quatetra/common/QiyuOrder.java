/*
 * A plain mutable holder for one payment order that the game starts, with a getter and setter per
 * field and no checks, so null strings and zero or negative amounts are stored exactly as given.
 * The class comment says orderId and orderNum are written after the server creates the order, so
 * until then both stay null. toString prints all eleven fields for logging.
 */
package com.quatetra.common;

/**
 * 游戏发起支付的订单。orderId 和 orderNum 由服务器创建订单后写入。
 */
public class QiyuOrder {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String productId;
    private String productName;
    /**
     * An int with no unit or range enforced here; whatever the caller sets is what is sent along.
     */
    private int orderMoney;
    /**
     * Stored as set: nothing in this class fills it in or fixes its unit.
     */
    private long orderTime;
    private String extInfo;
    /**
     * Null until setOrderId is called; orderNum below behaves the same way.
     */
    private String orderId;
    private String orderNum;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(int orderMoney) {
        this.orderMoney = orderMoney;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    @Override
    public String toString() {
        // Every field appears in declaration order, and unset string fields print as the text
        // null.
        return "QiyuOrder{serverId=" + serverId + ", serverName=" + serverName + ", roleId=" + roleId
                + ", roleName=" + roleName + ", productId=" + productId + ", productName=" + productName
                + ", orderMoney=" + orderMoney + ", orderTime=" + orderTime + ", extInfo=" + extInfo
                + ", orderId=" + orderId + ", orderNum=" + orderNum + "}";
    }
}
