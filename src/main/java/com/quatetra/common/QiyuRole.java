/*
 * A mutable record of a game role, uploaded when the role is created, enters the game or levels
 * up, with uploadType telling which of the three. All role attributes are strings, so levels,
 * balances and VIP values are stored exactly as given and never parsed. set copies every field
 * from another instance. equals and hashCode cover the same thirteen fields, so a copied role
 * equals its source and two uploads can be compared field by field.
 */
package com.quatetra.common;

import java.util.Objects;

/**
 * 游戏上传的角色信息。上传类型：1 创建角色，2 进入游戏，3 角色升级。
 */
public class QiyuRole {
    /**
     * The three upload type codes; uploadType accepts any int, and only getUploadTypeString treats
     * other values as unknown.
     */
    public static final int TYPE_CREATE = 1;
    public static final int TYPE_ENTER_GAME = 2;
    public static final int TYPE_LEVEL_UP = 3;

    private int uploadType;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleBalance;
    private String roleVip;
    private String roleParty;
    private String reincarnation;
    private String fightingCapacity;
    private String profession;
    private String sex;

    /**
     * 复制另一个角色的全部字段。
     */
    public void set(QiyuRole other) {
        // A field-by-field shallow copy; strings are immutable, so sharing the references is
        // enough, and a null other throws NullPointerException on this first access.
        uploadType = other.uploadType;
        serverId = other.serverId;
        serverName = other.serverName;
        roleId = other.roleId;
        roleName = other.roleName;
        roleLevel = other.roleLevel;
        roleBalance = other.roleBalance;
        roleVip = other.roleVip;
        roleParty = other.roleParty;
        reincarnation = other.reincarnation;
        fightingCapacity = other.fightingCapacity;
        profession = other.profession;
        sex = other.sex;
    }

    public int getUploadType() {
        return uploadType;
    }

    /**
     * No range check: any int is stored, including codes outside the three constants.
     */
    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    /**
     * Maps the code to a fixed label; any other code, such as 0 for a role whose type was never
     * set, gives the unknown label with the number appended in parentheses, so 0 yields the
     * unknown label followed by (0).
     */
    public String getUploadTypeString() {
        switch (uploadType) {
            case TYPE_CREATE:
                return "创建角色";
            case TYPE_ENTER_GAME:
                return "进入游戏";
            case TYPE_LEVEL_UP:
                return "角色升级";
            default:
                return "未知(" + uploadType + ")";
        }
    }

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

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleBalance() {
        return roleBalance;
    }

    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public String getRoleParty() {
        return roleParty;
    }

    public void setRoleParty(String roleParty) {
        this.roleParty = roleParty;
    }

    public String getReincarnation() {
        return reincarnation;
    }

    public void setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
    }

    public String getFightingCapacity() {
        return fightingCapacity;
    }

    public void setFightingCapacity(String fightingCapacity) {
        this.fightingCapacity = fightingCapacity;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is false for null, so equals(null) returns false; a subclass instance with
        // the same fields also compares equal.
        if (!(o instanceof QiyuRole)) return false;
        QiyuRole that = (QiyuRole) o;
        // Objects.equals treats two nulls as equal, so roles whose unset fields match on both
        // sides are equal.
        return uploadType == that.uploadType
                && Objects.equals(serverId, that.serverId)
                && Objects.equals(serverName, that.serverName)
                && Objects.equals(roleId, that.roleId)
                && Objects.equals(roleName, that.roleName)
                && Objects.equals(roleLevel, that.roleLevel)
                && Objects.equals(roleBalance, that.roleBalance)
                && Objects.equals(roleVip, that.roleVip)
                && Objects.equals(roleParty, that.roleParty)
                && Objects.equals(reincarnation, that.reincarnation)
                && Objects.equals(fightingCapacity, that.fightingCapacity)
                && Objects.equals(profession, that.profession)
                && Objects.equals(sex, that.sex);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal roles hash alike; a role changed
        // while it sits in a HashSet or HashMap key will no longer be found there.
        return Objects.hash(uploadType, serverId, serverName, roleId, roleName, roleLevel, roleBalance, roleVip, roleParty, reincarnation, fightingCapacity, profession, sex);
    }

    @Override
    public String toString() {
        // Lists all fields, unset ones as the text null, for log output.
        return "QiyuRole{uploadType=" + uploadType
                + ", serverId=" + serverId
                + ", serverName=" + serverName
                + ", roleId=" + roleId
                + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel
                + ", roleBalance=" + roleBalance
                + ", roleVip=" + roleVip
                + ", roleParty=" + roleParty
                + ", reincarnation=" + reincarnation
                + ", fightingCapacity=" + fightingCapacity
                + ", profession=" + profession
                + ", sex=" + sex
                + "}";
    }
}
