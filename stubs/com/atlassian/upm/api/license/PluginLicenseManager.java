/* Stand-in for Confluence's API (Universal Plugin Manager): there is no licence here, ever. */
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public class PluginLicenseManager {
    public Option<PluginLicense> getLicense() {
        return Option.none();
    }
}
