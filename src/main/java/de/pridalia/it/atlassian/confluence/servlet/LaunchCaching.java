/*
 * Serves a GET page that renders the launchCaching.vm template for signed-in users. doGet collects
 * the template parameters in a map: the admin flag from PermissionManager, a cacheEnabled flag
 * read from Bandana storage, a display flag and the request itself. Requests with no authenticated
 * user are handed to ServletManager.redirectToLogin and nothing is rendered. The collaborators
 * arrive through the constructor and are never reassigned, so one instance serves every request.
 */
package de.pridalia.it.atlassian.confluence.servlet;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.user.User;

import de.pridalia.it.atlassian.confluence.manager.ServletManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LaunchCaching extends HttpServlet {
    private final TemplateRenderer renderer;
    private final ServletManager servletManager;
    private final BandanaManager bandanaManager;
    private final PermissionManager permissionManager;

    public LaunchCaching(TemplateRenderer renderer, ServletManager servletManager, BandanaManager bandanaManager,
            PermissionManager permissionManager) {
        this.renderer = renderer;
        this.servletManager = servletManager;
        this.bandanaManager = bandanaManager;
        this.permissionManager = permissionManager;
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        Map paramMap = new HashMap();

        User currentUser = AuthenticatedUserThreadLocal.get();
        boolean confluenceAdmin = permissionManager.isConfluenceAdministrator(currentUser);
        paramMap.put("confluenceAdmin", confluenceAdmin);

        // The admin flag is already computed and stored at this point, so it is evaluated even for
        // an anonymous request, but the map is dropped on this path.
        if (currentUser == null) {
            servletManager.redirectToLogin(req, resp);
            return;
        }


        // Defaults to true when no value is stored under this context and key. Otherwise the
        // stored value is cast to Boolean, so a value of another type would throw
        // ClassCastException. The lookup runs twice: once to test for null and once to read.
        boolean cacheEnabled = true;
        if (bandanaManager.getValue(new ConfluenceBandanaContext("pridalia.categorise.spaces.cache.enabled"),
                "cacheEnabled") != null) {
            cacheEnabled = (Boolean) bandanaManager
                    .getValue(new ConfluenceBandanaContext("pridalia.categorise.spaces.cache.enabled"), "cacheEnabled");
        }
        paramMap.put("cacheEnabled", cacheEnabled);


        paramMap.put("shouldDisplay", true);
        paramMap.put("req", req);

        resp.setContentType("text/html;charset=utf-8");
        renderer.render("launch/servlet/launchCaching.vm", paramMap, resp.getWriter());
    }
}
