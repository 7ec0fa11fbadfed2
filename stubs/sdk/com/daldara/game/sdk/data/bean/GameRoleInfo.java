// Stand-in for the DaldaRa host SDK's game role record (com.daldara.game.sdk.data.bean.GameRoleInfo):
// the six values LaowangheziSdkImpl reports to the channel.
package com.daldara.game.sdk.data.bean;

public class GameRoleInfo {
    private final String roleName;
    private final String roleId;
    private final String roleLevel;
    private final String fightingCapacity;
    private final String serverId;
    private final String serverName;

    public GameRoleInfo(String roleName, String roleId, String roleLevel, String fightingCapacity, String serverId, String serverName) {
        this.roleName = roleName;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.fightingCapacity = fightingCapacity;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getFightingCapacity() {
        return fightingCapacity;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    @Override
    public String toString() {
        return "GameRoleInfo{roleName=" + roleName + ", roleId=" + roleId + ", roleLevel=" + roleLevel
                + ", fightingCapacity=" + fightingCapacity + ", serverId=" + serverId + ", serverName=" + serverName + "}";
    }
}
