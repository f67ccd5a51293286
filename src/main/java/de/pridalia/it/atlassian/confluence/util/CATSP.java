package de.pridalia.it.atlassian.confluence.util;

/**
 * Holds a fixed key string used for global configuration lookups.
 */
public class CATSP {
	public final static String GLOBAL_CONFIG_KEY = "CAT8GLOBAL8CONFIG";

}
