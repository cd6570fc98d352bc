package com.pelvovik.model;

/**
 * A permission a screen asks for, with the icon, name and reason the asking dialog shows.
 */
public class PermissionInfo {
    private final int icon;
    private final String permission;
    private final String name;
    private final String memo;

    public PermissionInfo(int icon, String permission, String name, String memo) {
        this.icon = icon;
        this.permission = permission;
        this.name = name;
        this.memo = memo;
    }

    public int getIcon() {
        return icon;
    }

    public String getPermission() {
        return permission;
    }

    public String getName() {
        return name;
    }

    public String getMemo() {
        return memo;
    }
}
