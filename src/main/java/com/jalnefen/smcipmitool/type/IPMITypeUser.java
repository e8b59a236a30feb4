package com.jalnefen.smcipmitool.type;

/**
 * One BMC user slot: id, name, privilege text and whether it is enabled; the login name and privilege are those of the account the app is logged in with.
 */
public class IPMITypeUser {

    private byte userId;
    private String userName = "";
    private String password = "";
    private String privilege = "";
    private boolean userEnabled;
    private String loginName = "";
    private String loginPrivilege = "";

    public void setUserId(byte userId) {
        this.userId = userId;
    }

    public byte getUserId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public String getPrivilege() {
        return privilege;
    }

    public void setUserEnabled(boolean userEnabled) {
        this.userEnabled = userEnabled;
    }

    public boolean getUserEnabled() {
        return userEnabled;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginPrivilege(String loginPrivilege) {
        this.loginPrivilege = loginPrivilege;
    }

    public String getLoginPrivilege() {
        return loginPrivilege;
    }

}
