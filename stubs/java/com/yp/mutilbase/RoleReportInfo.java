/*
 * Holds the values its setters are given, and toString prints all of them as name=value pairs for
 * logging.
 */
package com.yp.mutilbase;

/**
 * Stand-in for the channel SDK's role report (see com.yp.mutil.MutilSdk).
 */
public class RoleReportInfo {

    private String userId;
    private int roleLevel;
    private String roleId;
    private String roleName;
    private String serverId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        return "userId=" + userId + " roleId=" + roleId + " roleName=" + roleName
                + " roleLevel=" + roleLevel + " serverId=" + serverId;
    }
}
