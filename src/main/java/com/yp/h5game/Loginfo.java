/*
 * Plain holder for the logged-in player's uid, role, level and server. roleId has a setter but no
 * getter and is package-private.
 */
package com.yp.h5game;

public class Loginfo {

    private String uid;
    String roleId;
    private String roleName;
    private int roleLevel;
    private String serverId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        // For logging only; unset fields print as null, and roleLevel prints as 0.
        return "Loginfo{uid=" + uid + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", serverId=" + serverId + "}";
    }
}
