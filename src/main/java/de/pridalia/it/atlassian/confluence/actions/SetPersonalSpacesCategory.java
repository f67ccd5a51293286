/*
 * Saves the global option for adding a category for personal spaces through CatConfigStore, under
 * the global configuration key, from the value request parameter.
 */
package de.pridalia.it.atlassian.confluence.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.filters.ServletContextThreadLocal;

import de.pridalia.it.atlassian.confluence.dao.CatConfigStore;
import de.pridalia.it.atlassian.confluence.util.CATSP;

import javax.servlet.http.HttpServletRequest;

public class SetPersonalSpacesCategory extends AbstractSpaceAction {
	private static final long serialVersionUID = 1L;
	private final ActiveObjects ao;

	public SetPersonalSpacesCategory(final ActiveObjects ao) {
		this.ao = ao;
	}

	public String execute() throws Exception {
		HttpServletRequest request = ServletContextThreadLocal.getRequest();
		final String value = request.getParameter("value");
		boolean addCategoryForPersonalSpaces = false;
		// Only the exact, case-sensitive text add stores true; any other text stores false. The
		// parameter must be present, because a null value throws here before the update.
		if (value.equals("add")) {
			addCategoryForPersonalSpaces = true;
		}
		CatConfigStore.updateAddCatForPerSpaces(ao, CATSP.GLOBAL_CONFIG_KEY,
				addCategoryForPersonalSpaces);
		return SUCCESS;

	}
}
