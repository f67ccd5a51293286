/* Stand-in for Confluence's API: published once when the plugin is installed. */
package com.atlassian.confluence.event.events.plugin;

public class PluginInstallEvent {
}
