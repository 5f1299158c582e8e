/*
 * Holds one fixed snapshot of a role (id, name, level, server id and server name), all set at
 * construction, so a new level needs a new object, as the demo builds one on each call.
 */
package cc.sylerel.framework.bean;

/**
 * The game's role, as it is when created, entering the game or levelling up.
 */
public class AkRoleParam {
    private final String roleId;
    private final String roleName;
    /**
     * Plain int; the game payment events send it as role_level.
     */
    private final int roleLevel;
    private final String serverId;
    private final String serverName;

    public AkRoleParam(String roleId, String roleName, int roleLevel, String serverId, String serverName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
