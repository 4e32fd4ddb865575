/*
 * Enumerates grantable permissions, split into application and admin groups by the inline
 * comments. Each constant carries a human-readable label that its constructor stores once.
 */
package com.talnolio.liverebel.util;

public enum Permission {
    
    // application permissions:
    
    UPDATE_VERSION("Release applications"),
    MANAGE_DEPLOYMENTS("Manage deployments"),
    
    UPLOAD_VERSION("Upload application versions"),
    REMOVE_VERSION("Remove application versions"),
    REMOVE_APPLICATION("Remove applications"),
    CLEAR_HISTORY("Clear history"),
    EDIT_VERSION_UPDATE("Perform version editing"),
    
    // admin permissions:

    MANAGE_USERS("Manage users"),
    MANAGE_DOMAINS("Manage security domains"),
    MANAGE_SERVERS("Manage servers"),
    MANAGE_GROUPS("Manage server groups"),
    MANAGE_LOGS("Manage log files"),
    MANAGE_LICENSES("Manage licenses"),
    MANAGE_REGISTRATION("Manage registration"),
    MANAGE_AGENT_TOKENS("Manage agent tokens"),
    VIEW_ENCRYPTED_PROPERTIES("View encrypted properties"),
    UPDATE_LIVEREBEL("Update LiveRebel");
    
    /**
     * Public and final, so callers read the label directly. Each constant's value is fixed at
     * declaration and never changes.
     */
    public final String description;
    
    private Permission(String description) {
        this.description = description;
    }
}
