/*
 * Web interface condition that shows its item only when the plugin license manager reports a
 * defined license that carries no error.
 */
package de.pridalia.it.atlassian.confluence.util;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

public class CheckLicense extends BaseConfluenceCondition {
    private final PluginLicenseManager pluginLicenseManager;

    public CheckLicense(PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    @Override
    public boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {
        boolean licensed = false;
        // Any exception from the license lookup, including a failed cast, falls to the catch and
        // hides the item. getLicense() is called once for each of the two checks.
        try {
            if (pluginLicenseManager.getLicense().isDefined()
                    && !((PluginLicense) pluginLicenseManager.getLicense().get()).getError().isDefined()) {
                licensed = true;
            }
        } catch (Exception e) {
            licensed = false;
        }
        return licensed;
    }
}
