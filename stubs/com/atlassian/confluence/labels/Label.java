/* Stand-in for Confluence's API: a label, written as its name. */
package com.atlassian.confluence.labels;

public class Label {
    private final String name;

    public Label(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
