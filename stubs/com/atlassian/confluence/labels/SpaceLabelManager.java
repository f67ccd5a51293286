/* Stand-in for Confluence's API: the team labels of the spaces in the data file. */
package com.atlassian.confluence.labels;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpacesQuery;

import java.util.Collections;
import java.util.List;

public class SpaceLabelManager {
    private final SpaceManager spaceManager;

    public SpaceLabelManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }

    public List<Label> getTeamLabelsOnSpace(String spaceKey) {
        for (Space space : spaceManager.getAllSpaces(SpacesQuery.newQuery().build())) {
            if (space.getKey().equals(spaceKey)) {
                return space.getTeamLabels();
            }
        }
        return Collections.emptyList();
    }
}
