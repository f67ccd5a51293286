/* Stand-in for Confluence's API: a Bandana context, equal when its key is equal. */
package com.atlassian.confluence.setup.bandana;

public class ConfluenceBandanaContext {
    private final String key;

    public ConfluenceBandanaContext(String key) {
        this.key = key;
    }

    public boolean equals(Object other) {
        return other instanceof ConfluenceBandanaContext && key.equals(((ConfluenceBandanaContext) other).key);
    }

    public int hashCode() {
        return key.hashCode();
    }
}
