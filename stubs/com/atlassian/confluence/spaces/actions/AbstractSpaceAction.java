/* Stand-in for Confluence's API: the base of the plugin's xwork actions. */
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.user.User;

public abstract class AbstractSpaceAction {
    public static final String SUCCESS = "success";
    public static final String ERROR = "error";

    protected PermissionManager permissionManager;

    public void setPermissionManager(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    public User getAuthenticatedUser() {
        return AuthenticatedUserThreadLocal.get();
    }

    public String execute() throws Exception {
        return SUCCESS;
    }
}
