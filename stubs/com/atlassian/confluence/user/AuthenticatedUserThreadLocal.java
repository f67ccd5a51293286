/* Stand-in for Confluence's API: the user of the current request, or null for an anonymous one. */
package com.atlassian.confluence.user;

import com.atlassian.user.User;

public class AuthenticatedUserThreadLocal {
    private static final ThreadLocal<User> USER = new ThreadLocal<>();

    public static User get() {
        return USER.get();
    }

    public static User getUser() {
        return USER.get();
    }

    public static String getUsername() {
        return USER.get() == null ? null : USER.get().getName();
    }

    public static void set(User user) {
        USER.set(user);
    }
}
