/*
 * Gives the plugin's servlets a license check and a redirect to the login page that brings the
 * user back to the page they asked for.
 */
package de.pridalia.it.atlassian.confluence.manager;

import com.atlassian.upm.api.license.PluginLicenseManager;

import de.pridalia.it.atlassian.confluence.util.CheckLicense;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletManager {
    private final PluginLicenseManager pluginLicenseManager;

    public ServletManager(PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    public boolean shouldDisplay() {
        return new CheckLicense(pluginLicenseManager).shouldDisplay(null);
    }

    public void redirectToLogin(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Cuts the context path off the URI and re-adds the query: with context /confluence, a
        // request to /confluence/plugins/servlet/x?a=1 gives the destination
        // /plugins/servlet/x?a=1, which is then URL-encoded as the os_destination parameter.
        String destination = req.getRequestURI().substring(req.getContextPath().length());
        if (req.getQueryString() != null) {
            destination += "?" + req.getQueryString();
        }
        resp.sendRedirect(req.getContextPath() + "/login.action?os_destination=" + URLEncoder.encode(destination, "UTF-8"));
    }
}
