/*
 * Renders the launchGeneralConfig.vm page, which shows three space-categorisation settings from
 * the global configuration. doGet builds a template map with the admin flag. For a signed-in user,
 * it then loads a CatConfigBean through CatConfigStore using ActiveObjects and copies its
 * personal-space and unclassified-space flags into the map. Anonymous requests go to
 * ServletManager.redirectToLogin and return before the store is read.
 */
package de.pridalia.it.atlassian.confluence.servlet;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.user.User;

import de.pridalia.it.atlassian.confluence.dao.CatConfigBean;
import de.pridalia.it.atlassian.confluence.dao.CatConfigStore;
import de.pridalia.it.atlassian.confluence.manager.ServletManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LaunchGeneralConfig extends HttpServlet {
    private final TemplateRenderer renderer;
    private final ServletManager servletManager;
    private final PermissionManager permissionManager;
    private final ActiveObjects ao;

    public LaunchGeneralConfig(TemplateRenderer renderer, ServletManager servletManager, ActiveObjects ao,
            PermissionManager permissionManager) {
        this.renderer = renderer;
        this.servletManager = servletManager;
        this.ao = ao;
        this.permissionManager = permissionManager;
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        Map paramMap = new HashMap();
        // Admin status is computed from get() before the login gate. The gate itself tests
        // getUser() instead, so this line also runs for anonymous requests.
        boolean confluenceAdmin = permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
        paramMap.put("confluenceAdmin", confluenceAdmin);

        User currentUser = AuthenticatedUserThreadLocal.getUser();
        if (currentUser == null) {
            servletManager.redirectToLogin(req, resp);
            return;
        }

        // This runs only after the login gate, so anonymous requests never touch the store. The
        // bean is dereferenced directly below, so a null result would throw NullPointerException.
        CatConfigBean catConfigBean = CatConfigStore.getGlobalCatConfig(ao);

        boolean excludePersonalSpaces = catConfigBean.isExcludePersonalSpaces();
        boolean addCategoryForPersonalSpaces = catConfigBean.isAddCategoryForPersonalSpaces();
        boolean hideUnclassifiedSpaces = catConfigBean.isHideUnclassifiedSpaces();

        // These keys are the names under which the template receives the flags, so they must match
        // the .vm file.
        paramMap.put("hideUnclassifiedSpaces", hideUnclassifiedSpaces);
        paramMap.put("addCategoryForPersonalSpaces", addCategoryForPersonalSpaces);
        paramMap.put("excludePersonalSpaces", excludePersonalSpaces);

        paramMap.put("shouldDisplay", true);
        paramMap.put("req", req);

        resp.setContentType("text/html;charset=utf-8");
        renderer.render("launch/servlet/launchGeneralConfig.vm", paramMap, resp.getWriter());
    }
}
