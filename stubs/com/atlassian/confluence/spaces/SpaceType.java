/* Stand-in for Confluence's API. */
package com.atlassian.confluence.spaces;

public enum SpaceType {
    GLOBAL, PERSONAL
}
