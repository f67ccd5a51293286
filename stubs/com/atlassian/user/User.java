/* Stand-in for Confluence's API: a signed-in user. */
package com.atlassian.user;

public class User {
    private final String name;

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
