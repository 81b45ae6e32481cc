/*
 * Holds one shared set of role and server details as plain strings, with a getter and a setter for
 * each. The single instance is created on the first getInstance call and the same object is
 * returned after that, so a setter called anywhere changes what every caller reads. No field is
 * checked or converted, and each stays null until it is set.
 */
package org.cocos2dx.javascript.Middleware;

public class GameUserData {
    /**
     * Assigned on the first getInstance call and never reset.
     */
    private static GameUserData instance = null;
    public  static GameUserData getInstance() {
        if (instance == null) {
            instance = new GameUserData();
        }
        return instance;
    }


    /**
     * Kept as text like the other fields; any number conversion is left to whoever reads it.
     */
    private String roleMoney;

    /**
     * 服ID
     */
    private String serverID;

    /**
     * 角色ID
     */
    private String roleID;

    /**
     * 角色名
     */
    private String roleName;

    /**
     * 角色等级
     */
    private String roleLevel;

    /**
     * vip等级
     */
    private String vipLevel;

    /**
     * 服名称
     */
    private String serverName;

    /**
     * 角色创建时间
     */
    private String roleCreateTime;

    /**
     *
     * @return 用户货币数量
     */
    public String getRoleMoney() {
        return roleMoney;
    }


    /**
     * 游戏币
     * @param roleMoney
     */
    public void setRoleMoney(String roleMoney) {
        this.roleMoney = roleMoney;
    }


    /**
     *
     * @return serverId 玩家所在服务器的id
     */
    public String getServerID() {
        return serverID;
    }

    /**
     * 服务器id
     * @param serverID
     */
    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    /**
     *
     * @return 获取游戏中玩家角色ID
     */
    public String getRoleID() {
        return roleID;
    }

    /**
     * 角色id
     * @param roleID
     */
    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    /**
     *
     * @return 获取游戏中玩家角色名
     */
    public String getRoleName() {
        return roleName;
    }

    /**
     * 设置游戏角色名
     * @param roleName
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     *
     * @return 角色当前等级
     */
    public String getRoleLevel() {
        return roleLevel;
    }

    /**
     * 角色当前等级
     * @param roleLevel
     */
    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     *
     * @return 获取当前vip等级
     */
    public String getVipLevel() {
        return vipLevel;
    }

    /**
     * 玩家vip等级
     * @param vipLevel
     */
    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }


    /**
     *
     * @return 获取角色所在服务器名字
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Stores the name as given, with no check for null or empty values.
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     *
     * @return 角色创建时间
     */
    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    /**
     * 角色创建时间
     * @param roleCreateTime
     */
    public void setRoleCreateTime(String roleCreateTime) {
        // Stored as a string in whatever format the caller supplies.
        this.roleCreateTime = roleCreateTime;
    }
}
