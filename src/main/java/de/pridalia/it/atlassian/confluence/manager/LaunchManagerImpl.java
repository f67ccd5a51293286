/*
 * Groups the space keys visible to the current user by their team labels. It reads the categories
 * and global settings and fills the two primary lists. It then assigns each space to every top
 * category (type "true", or unset) whose label it carries. Within each top category, each space
 * goes to every subcategory (type "false") with a matching label. Spaces with no matching top
 * category stay in resultsForPrimaryUnclassified, and spaces in a top category with no matching
 * subcategory go into that category's entry in resultsForUnclassified.
 */
package de.pridalia.it.atlassian.confluence.manager;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.SpaceLabelManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.user.User;

import de.pridalia.it.atlassian.confluence.dao.CatConfigBean;
import de.pridalia.it.atlassian.confluence.dao.CatConfigStore;
import de.pridalia.it.atlassian.confluence.rest.CategoryBean;
import de.pridalia.it.atlassian.confluence.rest.CategoryStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchManagerImpl implements LaunchManager {

	private final SpaceManager spaceManager;
	private final SpaceLabelManager spaceLabelManager;
	private final ActiveObjects ao;

	public LaunchManagerImpl(SpaceManager spaceManager, SpaceLabelManager spaceLabelManager, ActiveObjects ao) {
		this.spaceManager = spaceManager;
		this.spaceLabelManager = spaceLabelManager;
		this.ao = ao;
	}

	public void executeReorderSpacesAlgorithm(
			Map<CategoryBean, Map<CategoryBean, List<String>>> results,
			Map<CategoryBean, List<String>> resultsForUnclassified,
			List<String> resultsForPrimaryUnclassified,
			List<String> resultsForPrimaryPersonal) {

		// The same list is scanned twice: for top categories here and for subcategories in
		// addSpaceToSubCategories.
		List<CategoryBean> categories = CategoryStore.getCategoriesEntities(ao);

		// This user limits the main space queries below to the spaces they can see.
		User currentUser = AuthenticatedUserThreadLocal.get();

		CatConfigBean catConfigBean = CatConfigStore.getGlobalCatConfig(ao);

		boolean excludePersonalSpaces = catConfigBean
				.isExcludePersonalSpaces();
		boolean addCategoryForPersonalSpaces = catConfigBean
				.isAddCategoryForPersonalSpaces();
		// This query has no forUser, so it lists every personal space, and it runs whatever
		// excludePersonalSpaces is set to.
		if (addCategoryForPersonalSpaces) {
			// get personal spaces
			List<Space> personalSpaces = spaceManager.getAllSpaces(SpacesQuery
					.newQuery().withSpaceType(SpaceType.PERSONAL).build());

			for (Space space : personalSpaces) {
				resultsForPrimaryPersonal.add(space.getKey());
			}

		}

		// get the current user's spaces, without personal spaces if they are excluded
		List<Space> allMainSpaces;
		// Restricting the query to GLOBAL spaces is how excludePersonalSpaces takes effect.
		if (excludePersonalSpaces) {
			allMainSpaces = spaceManager.getAllSpaces(SpacesQuery.newQuery()
					.forUser(currentUser).withSpaceType(SpaceType.GLOBAL)
					.build());
		} else {
			allMainSpaces = spaceManager.getAllSpaces(SpacesQuery.newQuery()
					.forUser(currentUser).build());
		}

		// The keys are added before the sort, so the primary list keeps the order in which the
		// space manager returned them.
		for (Space space : allMainSpaces) {
			resultsForPrimaryUnclassified.add(space.getKey());
		}
		if(!allMainSpaces.isEmpty()){
			Collections.sort(allMainSpaces, new Comparator<Space>() {
				public int compare(Space object1, Space object2) {
					return object1.getName().compareTo(object2.getName());
				}
			});
		}

		// The keys are copied so that removing matched spaces from resultsForPrimaryUnclassified
		// inside the loop does not disturb the iteration.
		List<String> allMainSpacesKey = new ArrayList<String>();
		allMainSpacesKey.addAll(resultsForPrimaryUnclassified);
		Map<CategoryBean, List<String>> categoriesSpaces = new HashMap<CategoryBean, List<String>>();
		for (CategoryBean categoryBean : categories) {
			// An unset type is written back onto the shared bean as "true", so such categories
			// count as top categories here and are skipped as subcategories later.
			if (categoryBean.getType() == null) {
				categoryBean.setType("true");
			}
			if (categoryBean.getType().equals("true")) {
				List<String> spaces = new ArrayList<String>();
				for (String spaceKey : allMainSpacesKey) {
					boolean primaryAdded = false;
					// Team labels are fetched again for each space in each top category.
					List<Label> teamLabels = spaceLabelManager.getTeamLabelsOnSpace(spaceKey);
					for(Label label: teamLabels){
						// For example, if space DEV has team label "eng" and top categories A and
						// B both use label "eng", DEV is listed under both.
						if(label.toString().equals(categoryBean.getLabel())){
							spaces.add(spaceKey);
							primaryAdded = true;
						}
					}
					// remove drops the first matching occurrence. A second category matching the
					// same space finds it already gone and changes nothing.
					if(primaryAdded){
						resultsForPrimaryUnclassified.remove(spaceKey);
					}
				}
				// Every top category gets an entry, even when its list is empty.
				categoriesSpaces.put(categoryBean, spaces);
			}
		}

		// HashMap order is arbitrary, so results and resultsForUnclassified are filled in no fixed
		// category order.
		for (CategoryBean categoryBean : categoriesSpaces.keySet()) {

			Collection<String> categorySpaces = categoriesSpaces
					.get(categoryBean);
			Map<CategoryBean, List<String>> subCategoriesSpaces = new HashMap<CategoryBean, List<String>>();
			List<String> spacesUnclassified = new ArrayList<String>();

			for (String categorySpaceKey : categorySpaces) {
				// A false result means no subcategory label matched, so the space goes to this
				// category's unclassified list.
				boolean update = addSpaceToSubCategories(categorySpaceKey,
						subCategoriesSpaces, categories);
				if (!update) {
					spacesUnclassified.add(categorySpaceKey);
				}
			}
			resultsForUnclassified.put(categoryBean, spacesUnclassified);
			results.put(categoryBean, subCategoriesSpaces);

		}

	}

	/**
	 * Returns true if at least one subcategory label matched. Subcategories are not tied to a
	 * parent, so any type-"false" category with a matching label receives the space. For example,
	 * a space labelled "eng" and "ops" with subcategories S1 ("eng") and S2 ("ops") is added to
	 * both, and the method returns true.
	 */
	public boolean addSpaceToSubCategories(String spaceKey,
			Map<CategoryBean, List<String>> subCategoriesSpaces,
			List<CategoryBean> categories) {
		List<Label> teamLabels = spaceLabelManager.getTeamLabelsOnSpace(spaceKey);

		boolean added = false;
		// Add the space to every subcategory whose label is on the space
		for (CategoryBean subCategoryBean : categories) {
			if (subCategoryBean.getType() == null) {
				subCategoryBean.setType("true");
			}
			if (subCategoryBean.getType().equals("false")) {

				for (Label label : teamLabels) {
					if (label.toString().equals(subCategoryBean.getLabel())) {
						List<String> tempSpaces;
						// The list for a subcategory is created on its first match and extended on
						// later matches, across all spaces of the same top category.
						if (subCategoriesSpaces.get(subCategoryBean) != null) {
							tempSpaces = subCategoriesSpaces
									.get(subCategoryBean);
						} else {
							tempSpaces = new ArrayList<String>();
						}
						tempSpaces.add(spaceKey);
						subCategoriesSpaces.put(subCategoryBean, tempSpaces);
						added = true;
					}
				}
			}
		}
		return added;
	}

}
