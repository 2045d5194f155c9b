/*
 * Holds the current server and role as plain strings with no checks. UpgradeManager copies
 * serverId, roleId and roleName out of it into SDKData.
 */
package com.fenlevo.neosdk.data;

/**
 * 当前角色与区服信息
 */
public class GameData {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * The level is text, such as "12"; nothing here parses or checks it.
     */
    private String roleLevel;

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
}
