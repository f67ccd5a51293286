/*
 * Holds one set of space-listing options together with the user name that keys them, as a
 * serializable bean with JAXB element names. CatConfigStore copies it to and from the stored
 * CatConfig rows, and CatListener fills one from previously saved settings. The only constructor
 * takes all four values, so each instance is built fully set.
 */
package de.pridalia.it.atlassian.confluence.dao;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CatConfigBean implements Serializable{

	/**
	 * The user name is also the primary key of the stored row; the global settings use
	 * CATSP.GLOBAL_CONFIG_KEY here in place of a real user.
	 */
	@XmlElement(name = "username") 
	private String username;
	
	/**
	 * When true, LaunchManagerImpl queries only global spaces for the current user, which leaves
	 * personal spaces out.
	 */
	@XmlElement(name = "excludePersonalSpaces") 
	private boolean excludePersonalSpaces;
	
	/**
	 * When true, LaunchManagerImpl collects the key of every personal space into its own primary
	 * list.
	 */
	@XmlElement(name = "addCategoryForPersonalSpaces") 
	private boolean addCategoryForPersonalSpaces;
	
	/**
	 * This flag is stored and copied along with the others, but LaunchManagerImpl does not read
	 * it.
	 */
	@XmlElement(name = "hideUnclassifiedSpaces") 
	private boolean hideUnclassifiedSpaces;

	public CatConfigBean(String username, 
			boolean excludePersonalSpaces,
			boolean addCategoryForPersonalSpaces,
			boolean hideUnclassifiedSpaces){
		this.username = username;
		this.excludePersonalSpaces = excludePersonalSpaces;
		this.addCategoryForPersonalSpaces = addCategoryForPersonalSpaces;
		this.hideUnclassifiedSpaces = hideUnclassifiedSpaces;
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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
