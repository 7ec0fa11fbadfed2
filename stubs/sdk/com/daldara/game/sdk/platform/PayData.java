// Stand-in for the DaldaRa host SDK's order handed to the channel (com.daldara.game.sdk.platform.PayData):
// the four values LaowangheziSdkImpl passes on to the channel's payment.
package com.daldara.game.sdk.platform;

public class PayData {
    private final String boRanOrderNum;
    private final String serverId;
    private final int money;
    private final String roleId;

    public PayData(String boRanOrderNum, String serverId, int money, String roleId) {
        this.boRanOrderNum = boRanOrderNum;
        this.serverId = serverId;
        this.money = money;
        this.roleId = roleId;
    }

    public String getBoRanOrderNum() {
        return boRanOrderNum;
    }

    public String getServerId() {
        return serverId;
    }

    public int getMoney() {
        return money;
    }

    public String getRoleId() {
        return roleId;
    }

    @Override
    public String toString() {
        return "PayData{boRanOrderNum=" + boRanOrderNum + ", serverId=" + serverId + ", money=" + money + ", roleId=" + roleId + "}";
    }
}
