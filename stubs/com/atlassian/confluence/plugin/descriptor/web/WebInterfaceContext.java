/* Stand-in for Confluence's API: what a web-item's condition is asked about. */
package com.atlassian.confluence.plugin.descriptor.web;

public interface WebInterfaceContext {
}
