/*
 * Recomputes the current user's space ordering and rewrites that user's four Bandana cache entries
 * in the id-keyed form that GetLaunchCategories reads back. It also resets the shared set of users
 * with a current cache so that it holds only this user. As a result, every other user's stored
 * results stop being used, and each of them gets a fresh computation on their next
 * GetLaunchCategories request. The bean-keyed results stay in fields for the getters. The
 * cacheEnabled flag is neither read nor changed here.
 */
package de.pridalia.it.atlassian.confluence.actions;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import de.pridalia.it.atlassian.confluence.manager.LaunchManager;
import de.pridalia.it.atlassian.confluence.manager.ServletManager;
import de.pridalia.it.atlassian.confluence.rest.CategoryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class UpdateLaunchCache extends AbstractSpaceAction {
	private static final long serialVersionUID = 1L;

	private final ServletManager servletManager;
	private final BandanaManager bandanaManager;
	private final LaunchManager launchManager;
	Map<CategoryBean, Map<CategoryBean, List<String>>> results;
	Map<Long, Map<Long, List<String>>> resultsBandana;
	List<String> resultsForPrimaryUnclassified;
	List<String> resultsForPrimaryPersonal;
	Map<CategoryBean, List<String>> resultsForUnclassified;
	Map<Long, List<String>> resultsForUnclassifiedBandana;

	public UpdateLaunchCache(ServletManager servletManager,
			BandanaManager bandanaManager, LaunchManager launchManager) {
		this.servletManager = servletManager;
		this.bandanaManager = bandanaManager;
		this.launchManager = launchManager;
	}

	public String execute() throws Exception {

		String currentUserName = AuthenticatedUserThreadLocal.getUsername();

		// initialize lists and maps
		results = new HashMap<CategoryBean, Map<CategoryBean, List<String>>>();
		// The reorder algorithm fills these containers in place, so they must be new and empty
		// before the call below.
		resultsForUnclassified = new HashMap<CategoryBean, List<String>>();
		resultsForPrimaryUnclassified = new ArrayList<String>();
		resultsForPrimaryPersonal = new ArrayList<String>();
		// execute algorithm
		launchManager.executeReorderSpacesAlgorithm(results,
				resultsForUnclassified, resultsForPrimaryUnclassified,
				resultsForPrimaryPersonal);
		// only the current user keeps a valid cache
		HashSet<String> usersUpdateLaunchCache = new HashSet<String>();
		// A new set replaces the stored one, rather than being added to, which drops every other
		// user. The old per-user entries of those users are not deleted, but GetLaunchCategories
		// ignores them until it recomputes and rewrites them.
		usersUpdateLaunchCache.add(currentUserName);
		// store in Bandana cache
		resultsForUnclassifiedBandana = new HashMap<Long, List<String>>();
		// Example: Bean(id 4) -> L becomes 4 -> L. The list object itself is shared between both
		// maps.
		for (CategoryBean categoryBean : resultsForUnclassified.keySet()) {
			resultsForUnclassifiedBandana.put(categoryBean.getId(),
					resultsForUnclassified.get(categoryBean));
		}
		resultsBandana = new HashMap<Long, Map<Long, List<String>>>();
		// Same conversion one level deeper: Bean(3) -> {Bean(7) -> L} becomes 3 -> {7 -> L}.
		for (CategoryBean categoryBean : results.keySet()) {
			Map<Long, List<String>> tmpCategoriesSpaces = new HashMap<Long, List<String>>();
			for (CategoryBean subCategoryBean : results.get(categoryBean)
					.keySet()) {
				tmpCategoriesSpaces.put(subCategoryBean.getId(),
						results.get(categoryBean).get(subCategoryBean));
			}
			resultsBandana.put(categoryBean.getId(), tmpCategoriesSpaces);
		}

		// The user set is written before the results. Both writes finish within this request,
		// before any later request checks the set.
		bandanaManager
				.setValue(
						new ConfluenceBandanaContext(
								"pridalia.categorise.spaces.cache.users.update"),
						"usersUpdateLaunchCache", usersUpdateLaunchCache);
		// Contexts are suffixed with the user name, matching the keys GetLaunchCategories reads
		// for the same user.
		bandanaManager.setValue(
				new ConfluenceBandanaContext(
						"pridalia.categorise.spaces.cache.results."
								+ currentUserName), "results", resultsBandana);
		bandanaManager.setValue(
				new ConfluenceBandanaContext(
						"pridalia.categorise.spaces.cache.resultsForUnclassified."
								+ currentUserName), "resultsForUnclassified",
				resultsForUnclassifiedBandana);
		bandanaManager.setValue(
				new ConfluenceBandanaContext(
						"pridalia.categorise.spaces.cache.resultsForPrimaryUnclassified."
								+ currentUserName),
				"resultsForPrimaryUnclassified",
				resultsForPrimaryUnclassified);
		bandanaManager.setValue(
				new ConfluenceBandanaContext(
						"pridalia.categorise.spaces.cache.resultsForPrimaryPersonal."
								+ currentUserName), "resultsForPrimaryPersonal",
				resultsForPrimaryPersonal);
		return SUCCESS;
	}

	/**
	 * Returns the bean-keyed results computed by the last execute, not the id-keyed copies stored
	 * in Bandana.
	 */
	public Map<CategoryBean, Map<CategoryBean, List<String>>> getResults() {
		return results;
	}

	public Map<CategoryBean, List<String>> getResultsForUnclassified() {
		return resultsForUnclassified;
	}

	public List<String> getResultsForPrimaryUnclassified() {
		return resultsForPrimaryUnclassified;
	}

	public List<String> getResultsForPrimaryPersonal() {
		return resultsForPrimaryPersonal;
	}

}
