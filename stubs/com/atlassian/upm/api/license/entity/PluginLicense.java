/* Stand-in for Confluence's API (Universal Plugin Manager). */
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

public interface PluginLicense {
    Option<?> getError();
}
