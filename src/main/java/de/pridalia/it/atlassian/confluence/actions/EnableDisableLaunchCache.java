/*
 * Turns the per-user launch cache on or off, depending on the action request parameter. With
 * action set to true, it runs the space reorder algorithm for the current user and converts the
 * bean-keyed results into maps keyed by category id. It then writes them to the four per-user
 * Bandana entries that GetLaunchCategories reads, adds the user to the shared set of users with a
 * current cache, and sets the global cacheEnabled flag to true. Any other value only sets the flag
 * to false.
 */
package de.pridalia.it.atlassian.confluence.actions;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.core.filters.ServletContextThreadLocal;

import de.pridalia.it.atlassian.confluence.manager.LaunchManager;
import de.pridalia.it.atlassian.confluence.rest.CategoryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class EnableDisableLaunchCache extends AbstractSpaceAction {
	private static final long serialVersionUID = 1L;

	private final BandanaManager bandanaManager;
	private final LaunchManager launchManager;
	Map<CategoryBean, Map<CategoryBean, List<String>>> results;
	/**
	 * Same nesting as results, but keyed by category id instead of CategoryBean; this is the form
	 * written to Bandana and turned back into beans by GetLaunchCategories.
	 */
	Map<Long, Map<Long, List<String>>> resultsBandana;
	List<String> resultsForPrimaryUnclassified;
	List<String> resultsForPrimaryPersonal;
	Map<CategoryBean, List<String>> resultsForUnclassified;
	Map<Long, List<String>> resultsForUnclassifiedBandana;

	public EnableDisableLaunchCache(BandanaManager bandanaManager,
			LaunchManager launchManager) {
		this.bandanaManager = bandanaManager;
		this.launchManager = launchManager;
	}

	public String execute() throws Exception {
		HttpServletRequest request = ServletContextThreadLocal.getRequest();
		// Only the exact, case-sensitive text true enables. A missing parameter gives null, and
		// null, false or any other text all take the disabling branch.
		final String action = request.getParameter("action");
		final String currentUserName = AuthenticatedUserThreadLocal
				.getUsername();

		// update cache
		if ("true".equals(action)) {
			// The reorder algorithm fills these containers in place, so each one must be a fresh,
			// empty collection before the call below.
			results = new HashMap<CategoryBean, Map<CategoryBean, List<String>>>();
			resultsForUnclassified = new HashMap<CategoryBean, List<String>>();
			resultsForPrimaryUnclassified = new ArrayList<String>();
			resultsForPrimaryPersonal = new ArrayList<String>();
			// Stays empty when no set has been stored yet, so the first enabling stores a set
			// holding just this user.
			Set<String> usersUpdateLaunchCache = new HashSet<String>();
			if (bandanaManager.getValue(
					new ConfluenceBandanaContext(
							"pridalia.categorise.spaces.cache.users.update"),
					"usersUpdateLaunchCache") != null) {
				// Unchecked cast: the stored value must be the Set of user names that this
				// package's actions write under this context and key.
				usersUpdateLaunchCache = (Set<String>) bandanaManager.getValue(
						new ConfluenceBandanaContext(
								"pridalia.categorise.spaces.cache.users.update"),
						"usersUpdateLaunchCache");
			}
			// execute algorithm
			launchManager.executeReorderSpacesAlgorithm(results,
					resultsForUnclassified, resultsForPrimaryUnclassified,
					resultsForPrimaryPersonal);
			
			resultsForUnclassifiedBandana = new HashMap<Long, List<String>>();
			// Example: an entry Bean(id 5) -> L becomes 5 -> L. The same list object is put into
			// the new map, not a copy.
			for (CategoryBean categoryBean : resultsForUnclassified.keySet()) {
				resultsForUnclassifiedBandana.put(categoryBean.getId(),
						resultsForUnclassified.get(categoryBean));
			}
			resultsBandana = new HashMap<Long, Map<Long, List<String>>>();
			// Two-level version of the loop above: Bean(3) -> {Bean(7) -> L} becomes 3 -> {7 ->
			// L}.
			for (CategoryBean categoryBean : results.keySet()) {
				Map<Long, List<String>> tmpCategoriesSpaces = new HashMap<Long, List<String>>();
				for (CategoryBean subCategoryBean : results.get(categoryBean)
						.keySet()) {
					tmpCategoriesSpaces.put(subCategoryBean.getId(),
							results.get(categoryBean).get(subCategoryBean));
				}
				resultsBandana.put(categoryBean.getId(), tmpCategoriesSpaces);
			}

			// Each result goes into its own context suffixed with the user name, so each user's
			// cached results are kept apart from every other user's.
			bandanaManager.setValue(
					new ConfluenceBandanaContext(
							"pridalia.categorise.spaces.cache.results."
									+ currentUserName), "results",
					resultsBandana);
			bandanaManager.setValue(
					new ConfluenceBandanaContext(
							"pridalia.categorise.spaces.cache.resultsForUnclassified."
									+ currentUserName),
					"resultsForUnclassified", resultsForUnclassifiedBandana);
			bandanaManager.setValue(
					new ConfluenceBandanaContext(
							"pridalia.categorise.spaces.cache.resultsForPrimaryUnclassified."
									+ currentUserName),
					"resultsForPrimaryUnclassified",
					resultsForPrimaryUnclassified);
			bandanaManager.setValue(
					new ConfluenceBandanaContext(
							"pridalia.categorise.spaces.cache.resultsForPrimaryPersonal."
									+ currentUserName),
					"resultsForPrimaryPersonal", resultsForPrimaryPersonal);
			// Set semantics make enabling the cache again for the same user add no duplicate
			// entry.
			usersUpdateLaunchCache.add(currentUserName);
			bandanaManager.setValue(
					new ConfluenceBandanaContext(
							"pridalia.categorise.spaces.cache.users.update"),
					"usersUpdateLaunchCache", usersUpdateLaunchCache);
			bandanaManager.setValue(
					new ConfluenceBandanaContext(
							"pridalia.categorise.spaces.cache.enabled"),
					"cacheEnabled", true);
		}

		else {
			// Disabling only changes the flag. The per-user results and the user set stay stored
			// and are read again by GetLaunchCategories once the flag is true.
			bandanaManager.setValue(new ConfluenceBandanaContext(
					"pridalia.categorise.spaces.cache.enabled"), "cacheEnabled",
					false);
		}
		return SUCCESS;
	}
}
