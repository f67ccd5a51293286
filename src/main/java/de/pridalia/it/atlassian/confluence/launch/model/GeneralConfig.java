/*
 * Plain serializable holder for the three space-listing flags. CatListener reads one from Bandana
 * storage under the key "GeneralConfig" and copies its flags into the global CatConfig row. Unlike
 * CatConfigBean, it carries no user name.
 */
package de.pridalia.it.atlassian.confluence.launch.model;

import java.io.Serializable;

public class GeneralConfig implements Serializable {

	/**
	 * CatListener reads these three fields by name through reflection when the stored object
	 * cannot be cast, so renaming them breaks that copy.
	 */
	private boolean excludePersonalSpaces;
	
	private boolean addCategoryForPersonalSpaces;

	private boolean hideUnclassifiedSpaces;

	/**
	 * Leaves all three flags false.
	 */
	public GeneralConfig() {

	}

	public GeneralConfig(boolean excludePersonalSpaces, boolean addCategoryForPersonalSpaces, boolean hideUnclassifiedSpaces) {
		super();
		this.excludePersonalSpaces = excludePersonalSpaces;
		this.addCategoryForPersonalSpaces = addCategoryForPersonalSpaces;
		this.hideUnclassifiedSpaces = hideUnclassifiedSpaces;
	}

	public boolean isExcludePersonalSpaces() {
		return excludePersonalSpaces;
	}

	public void setExcludePersonalSpaces(boolean excludePersonalSpaces) {
		this.excludePersonalSpaces = excludePersonalSpaces;
	}

	public boolean isAddCategoryForPersonalSpaces() {
		return addCategoryForPersonalSpaces;
	}

	public void setAddCategoryForPersonalSpaces(boolean addCategoryForPersonalSpaces) {
		this.addCategoryForPersonalSpaces = addCategoryForPersonalSpaces;
	}

	public boolean isHideUnclassifiedSpaces() {
		return hideUnclassifiedSpaces;
	}

	public void setHideUnclassifiedSpaces(boolean hideUnclassifiedSpaces) {
		this.hideUnclassifiedSpaces = hideUnclassifiedSpaces;
	}

}
