/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.im;

/** A group or discussion; the fields are what ECGroupManager answers with. */
public class ECGroup {
    public enum Scope { NONE, TEMP, NORMAL, NORMAL_SENIOR, VIP, VIP_SENIOR }

    public enum Permission { NONE, AUTO_JOIN, NEED_AUTH, PRIVATE }

    private String groupId, name, owner, declare, dateCreated;
    private Scope scope = Scope.NONE;
    private Permission permission = Permission.NONE;
    private boolean isDiscuss;
    /** Member count and whether new messages notify the asking account; filled in by the server. */
    private int count;
    private boolean isNotice = true;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDeclare() {
        return declare;
    }

    public void setDeclare(String declare) {
        this.declare = declare;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Scope getScope() {
        return scope;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    public boolean isDiscuss() {
        return isDiscuss;
    }

    public void setIsDiscuss(boolean isDiscuss) {
        this.isDiscuss = isDiscuss;
    }

    /** Server side: member count and notice flag as seen by one account. */
    public void setState(int count, boolean isNotice) {
        this.count = count;
        this.isNotice = isNotice;
    }
}
