/*
 * Contract for sorting the spaces visible to the current user into categories, subcategories and
 * unclassified lists. Results are written into the four collections passed in rather than
 * returned.
 */
package de.pridalia.it.atlassian.confluence.manager;

import de.pridalia.it.atlassian.confluence.rest.CategoryBean;

import java.util.List;
import java.util.Map;

public interface LaunchManager {
	public void executeReorderSpacesAlgorithm(
			Map<CategoryBean, Map<CategoryBean, List<String>>> results,
			Map<CategoryBean, List<String>> resultsForUnclassified,
			List<String> resultsForPrimaryUnclassified,
			List<String> resultsForPrimaryPersonal);

}
