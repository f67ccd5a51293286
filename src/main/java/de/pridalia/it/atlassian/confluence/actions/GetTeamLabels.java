/*
 * Gathers the distinct team label strings from every space the current user can see. Execute fills
 * a fresh set on each call, and the getter hands that set to the view.
 */
package de.pridalia.it.atlassian.confluence.actions;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.SpaceLabelManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Get all team labels of the spaces visible to the current user
 * 
 */

public class GetTeamLabels extends AbstractSpaceAction {
	private static final long serialVersionUID = 1L;
	private final SpaceManager spaceManager;
	private final SpaceLabelManager spaceLabelManager;
	private Set<String> allTeamLabels;

	public GetTeamLabels(final SpaceManager spaceManager,
			final SpaceLabelManager spaceLabelManager) {
		this.spaceManager = spaceManager;
		this.spaceLabelManager = spaceLabelManager;
	}

	public String execute() throws Exception {
		allTeamLabels = new HashSet<String>();
		// The query is scoped to the authenticated user, so only spaces visible to that user
		// contribute labels.
		final List<Space> allSpaces = spaceManager
				.getAllSpaces(SpacesQuery.newQuery()
						.forUser(getAuthenticatedUser()).build());
		for (Space space : allSpaces) {
			List<Label> teamLabels = spaceLabelManager
					.getTeamLabelsOnSpace(space.getKey());
			// Collecting through sets means a label found on several spaces appears once in
			// allTeamLabels. With no spaces, the result is an empty set.
			Set<String> teamLabelsString = new HashSet<String>();
			for (Label label : teamLabels) {
				teamLabelsString.add(label.toString());
			}
			allTeamLabels.addAll(teamLabelsString);
		}
		return SUCCESS;
	}

	public Set<String> getAllTeamLabels() {
		return allTeamLabels;
	}
}
