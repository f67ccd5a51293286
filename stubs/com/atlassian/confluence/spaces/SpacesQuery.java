/* Stand-in for Confluence's API: every space is visible to every user here, so only the type filters. */
package com.atlassian.confluence.spaces;

import com.atlassian.user.User;

public class SpacesQuery {
    final SpaceType spaceType;

    private SpacesQuery(SpaceType spaceType) {
        this.spaceType = spaceType;
    }

    public static Builder newQuery() {
        return new Builder();
    }

    public static class Builder {
        private SpaceType spaceType;

        public Builder forUser(User user) {
            return this;
        }

        public Builder withSpaceType(SpaceType spaceType) {
            this.spaceType = spaceType;
            return this;
        }

        public SpacesQuery build() {
            return new SpacesQuery(spaceType);
        }
    }
}
