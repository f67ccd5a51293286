/* Stand-in for Confluence's API: a space with its type and team labels. */
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.labels.Label;

import java.util.List;

public class Space {
    private final String key;
    private final String name;
    final SpaceType type;
    private final List<Label> teamLabels;

    public Space(String key, String name, SpaceType type, List<Label> teamLabels) {
        this.key = key;
        this.name = name;
        this.type = type;
        this.teamLabels = teamLabels;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<Label> getTeamLabels() {
        return teamLabels;
    }
}
