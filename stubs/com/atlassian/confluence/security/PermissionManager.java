/* Stand-in for Confluence's API: the administrators are the users named in the admins setting. */
package com.atlassian.confluence.security;

import com.atlassian.user.User;

import java.util.Arrays;
import java.util.List;

public class PermissionManager {
    private final List<String> administrators;

    public PermissionManager(String administrators) {
        this.administrators = Arrays.asList(administrators.split("\\s*,\\s*"));
    }

    public boolean isConfluenceAdministrator(User user) {
        return user != null && administrators.contains(user.getName());
    }
}
