/*
 * Holds a single permissions string, set and read through its accessors.
 */
package com.cybevio.android.datatypes;

public class PermissionStringResult {
    String permissions;

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }
}
