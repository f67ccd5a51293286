/* Stand-in for Confluence's API: a web-item shows only while its condition says so. */
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

public abstract class BaseConfluenceCondition {
    public abstract boolean shouldDisplay(WebInterfaceContext webInterfaceContext);
}
