/*
 * Builds the categorised space listing for the current user, together with the global display
 * options and an admin flag. After the display check, it loads all categories and reads the global
 * cacheEnabled flag and the set of users whose cache is current. If caching is on and the user is
 * in that set, the four stored id-keyed results are read and their ids resolved back to
 * CategoryBean objects. On a miss, the reorder algorithm runs, its results are stored under the
 * user's Bandana contexts and the user joins the set. With caching off, the algorithm runs on
 * every request and nothing is cached. The getters expose the filled fields to the view.
 */
package de.pridalia.it.atlassian.confluence.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import de.pridalia.it.atlassian.confluence.dao.CatConfigBean;
import de.pridalia.it.atlassian.confluence.dao.CatConfigStore;
import de.pridalia.it.atlassian.confluence.manager.LaunchManager;
import de.pridalia.it.atlassian.confluence.manager.ServletManager;
import de.pridalia.it.atlassian.confluence.rest.CategoryBean;
import de.pridalia.it.atlassian.confluence.rest.CategoryStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetLaunchCategories extends AbstractSpaceAction {
	private static final long serialVersionUID = 1L;

	private final ServletManager servletManager;
	private final BandanaManager bandanaManager;
	private final LaunchManager launchManager;
	private final ActiveObjects ao;
	/**
	 * Reassigned on every successful execute; the getters below return these fields as they are.
	 */
	Map<CategoryBean, Map<CategoryBean, List<String>>> results;
	Map<Long, Map<Long, List<String>>> resultsBandana;
	List<String> resultsForPrimaryUnclassified;
	List<String> resultsForPrimaryPersonal;
	Map<CategoryBean, List<String>> resultsForUnclassified;
	Map<Long, List<String>> resultsForUnclassifiedBandana;
	List<CategoryBean> categories;
	boolean confluenceAdmin;
	boolean addCategoryForPersonalSpaces;
	boolean hideUnclassifiedSpaces;

	public GetLaunchCategories(final ServletManager servletManager,
			final BandanaManager bandanaManager,
			final LaunchManager launchManager, final ActiveObjects ao) {
		this.servletManager = servletManager;
		this.bandanaManager = bandanaManager;
		this.launchManager = launchManager;
		this.ao = ao;
	}

	public String execute() throws Exception {

		// Returning here happens before any field is assigned, so results and the other fields
		// keep their previous values, which are null on a fresh action.
		if (!servletManager.shouldDisplay())
			return ERROR;

		// initialize lists and maps
		results = new HashMap<CategoryBean, Map<CategoryBean, List<String>>>();
		resultsForUnclassified = new HashMap<CategoryBean, List<String>>();
		resultsForPrimaryUnclassified = new ArrayList<String>();
		resultsForPrimaryPersonal = new ArrayList<String>();
		// Loaded before the cache branch, because the cache-hit path needs this list to turn
		// stored category ids back into beans.
		categories = CategoryStore.getCategoriesEntities(ao);

		// check if cache is enabled
		boolean cacheEnabled = true;
		// When no flag is stored yet, caching counts as enabled and true is written, so later
		// calls and EnableDisableLaunchCache see an explicit value.
		if (bandanaManager.getValue(
				new ConfluenceBandanaContext(
						"pridalia.categorise.spaces.cache.enabled"),
				"cacheEnabled") != null) {
			cacheEnabled = (Boolean) bandanaManager.getValue(
					new ConfluenceBandanaContext(
							"pridalia.categorise.spaces.cache.enabled"),
					"cacheEnabled");
		} else {
			bandanaManager.setValue(
					new ConfluenceBandanaContext(
							"pridalia.categorise.spaces.cache.enabled"),
					"cacheEnabled", true); // default value
		}

		// check which users have cache updated
		Set<String> usersUpdateLaunchCache = new HashSet<String>();
		if (bandanaManager.getValue(
				new ConfluenceBandanaContext(
						"pridalia.categorise.spaces.cache.users.update"),
				"usersUpdateLaunchCache") != null) {
			// Unchecked cast to the Set of user names written by this class,
			// EnableDisableLaunchCache and UpdateLaunchCache.
			usersUpdateLaunchCache = (Set<String>) bandanaManager.getValue(
					new ConfluenceBandanaContext(
							"pridalia.categorise.spaces.cache.users.update"),
					"usersUpdateLaunchCache");
		}

		String currentUserName = AuthenticatedUserThreadLocal.getUsername();
		// Substituting a fixed name keeps anonymous visitors on one shared set of cache entries,
		// suffixed anonymous.
		if (currentUserName == null)
			currentUserName = "anonymous";

		// Three paths follow: read from the cache (enabled and user listed), compute and store
		// (enabled and not listed), or compute only (disabled).
		if (cacheEnabled) {
			// if current user in set (with cache updated)
			if (usersUpdateLaunchCache.contains(currentUserName)) {
				// read values from cache
				resultsBandana = (Map<Long, Map<Long, List<String>>>) bandanaManager
						.getValue(
								new ConfluenceBandanaContext(
										"pridalia.categorise.spaces.cache.results."
												+ currentUserName), "results");

				// A name in the user set is taken to mean all four per-user entries exist. The
				// loops below call keySet on the two maps read here.
				resultsForUnclassifiedBandana = (Map<Long, List<String>>) bandanaManager
						.getValue(
								new ConfluenceBandanaContext(
										"pridalia.categorise.spaces.cache.resultsForUnclassified."
												+ currentUserName),
								"resultsForUnclassified");

				resultsForPrimaryUnclassified = (List<String>) bandanaManager
						.getValue(
								new ConfluenceBandanaContext(
										"pridalia.categorise.spaces.cache.resultsForPrimaryUnclassified."
												+ currentUserName),
								"resultsForPrimaryUnclassified");
				resultsForPrimaryPersonal = (List<String>) bandanaManager
						.getValue(
								new ConfluenceBandanaContext(
										"pridalia.categorise.spaces.cache.resultsForPrimaryPersonal."
												+ currentUserName),
								"resultsForPrimaryPersonal");

				// create result bean
				resultsForUnclassified = new HashMap<CategoryBean, List<String>>();
				for (Long categoryBeanId : resultsForUnclassifiedBandana
						.keySet()) {
					// getCategory yields null for an id missing from the current category list, so
					// that entry gets a null key. Several unknown ids collapse onto that one key,
					// and the last one wins.
					resultsForUnclassified.put(getCategory(categories,
							categoryBeanId),
							resultsForUnclassifiedBandana.get(categoryBeanId));
				}

				results = new HashMap<CategoryBean, Map<CategoryBean, List<String>>>();
				// Example: stored {3 -> {7 -> L}}, with categories of ids 3 and 7, gives {Bean(3)
				// -> {Bean(7) -> L}}.
				for (Long categoryBeanId : resultsBandana.keySet()) {
					Map<CategoryBean, List<String>> tmpCategoriesSpaces = new HashMap<CategoryBean, List<String>>();
					for (Long subCategoryBeanId : resultsBandana.get(
							categoryBeanId).keySet()) {
						tmpCategoriesSpaces.put(
								getCategory(categories, subCategoryBeanId),
								resultsBandana.get(categoryBeanId).get(
										subCategoryBeanId));
					}
					results.put(getCategory(categories, categoryBeanId),
							tmpCategoriesSpaces);
				}
			} else {
				// execute algorithm
				launchManager.executeReorderSpacesAlgorithm(results,
						resultsForUnclassified, resultsForPrimaryUnclassified,
						resultsForPrimaryPersonal);
				// store in Bandana cache
				resultsForUnclassifiedBandana = new HashMap<Long, List<String>>();
				// Cache miss: the freshly computed results are converted to id-keyed maps, exactly
				// as in EnableDisableLaunchCache and UpdateLaunchCache.
				for (CategoryBean categoryBean : resultsForUnclassified
						.keySet()) {
					resultsForUnclassifiedBandana.put(categoryBean.getId(),
							resultsForUnclassified.get(categoryBean));
				}
				resultsBandana = new HashMap<Long, Map<Long, List<String>>>();
				for (CategoryBean categoryBean : results.keySet()) {
					Map<Long, List<String>> tmpCategoriesSpaces = new HashMap<Long, List<String>>();
					for (CategoryBean subCategoryBean : results.get(
							categoryBean).keySet()) {
						tmpCategoriesSpaces.put(subCategoryBean.getId(),
								results.get(categoryBean).get(subCategoryBean));
					}
					resultsBandana.put(categoryBean.getId(),
							tmpCategoriesSpaces);
				}
				// The four entries are written before the user is added to the set below, so the
				// next request that sees the name also finds its results.
				bandanaManager
						.setValue(
								new ConfluenceBandanaContext(
										"pridalia.categorise.spaces.cache.results."
												+ currentUserName),
								"results", resultsBandana);
				bandanaManager.setValue(
						new ConfluenceBandanaContext(
								"pridalia.categorise.spaces.cache.resultsForUnclassified."
										+ currentUserName),
						"resultsForUnclassified",
						resultsForUnclassifiedBandana);
				bandanaManager
						.setValue(
								new ConfluenceBandanaContext(
										"pridalia.categorise.spaces.cache.resultsForPrimaryUnclassified."
												+ currentUserName),
								"resultsForPrimaryUnclassified",
								resultsForPrimaryUnclassified);
				bandanaManager
						.setValue(
								new ConfluenceBandanaContext(
										"pridalia.categorise.spaces.cache.resultsForPrimaryPersonal."
												+ currentUserName),
								"resultsForPrimaryPersonal",
								resultsForPrimaryPersonal);
				// add current User to the list
				usersUpdateLaunchCache.add(currentUserName);
				// The whole set is written back after adding this user, replacing the stored one.
				bandanaManager.setValue(
						new ConfluenceBandanaContext(
								"pridalia.categorise.spaces.cache.users.update"),
						"usersUpdateLaunchCache", usersUpdateLaunchCache);
			}
		} else { // cache not used
			// With caching disabled, the algorithm runs again on every request. No cached values
			// are read or written, and the user set is left unchanged.
			launchManager.executeReorderSpacesAlgorithm(results,
					resultsForUnclassified, resultsForPrimaryUnclassified,
					resultsForPrimaryPersonal);
		}
		// read global configuration
		final CatConfigBean catConfigBean = CatConfigStore
				.getGlobalCatConfig(ao);
		// The global configuration is read after whichever branch ran, so these options never come
		// from the cache.
		addCategoryForPersonalSpaces = catConfigBean
				.isAddCategoryForPersonalSpaces();
		hideUnclassifiedSpaces = catConfigBean.isHideUnclassifiedSpaces();

		// check if Confluence Admin
		confluenceAdmin = false;
		// permissionManager is inherited from the action base class.
		if (permissionManager.isConfluenceAdministrator(getAuthenticatedUser())) {
			confluenceAdmin = true;
		}

		return SUCCESS;
	}

	/**
	 * Linear scan comparing ids with equals, returning the first matching bean or null. Each
	 * lookup costs one pass over categories, so rebuilding from the cache takes ids × categories
	 * comparisons.
	 */
	public CategoryBean getCategory(List<CategoryBean> categories, Long id) {
		for (CategoryBean categoryBean : categories) {
			if (categoryBean.getId().equals(id))
				return categoryBean;
		}
		return null;
	}

	public Map<CategoryBean, Map<CategoryBean, List<String>>> getResults() {
		return results;
	}

	public Map<CategoryBean, List<String>> getResultsForUnclassified() {
		return resultsForUnclassified;
	}

	public List<String> getResultsForPrimaryUnclassified() {
		return resultsForPrimaryUnclassified;
	}

	public boolean isConfluenceAdmin() {
		return confluenceAdmin;
	}

	public List<String> getResultsForPrimaryPersonal() {
		return resultsForPrimaryPersonal;
	}

	public boolean isAddCategoryForPersonalSpaces() {
		return addCategoryForPersonalSpaces;
	}

	public boolean isHideUnclassifiedSpaces() {
		return hideUnclassifiedSpaces;
	}

}
