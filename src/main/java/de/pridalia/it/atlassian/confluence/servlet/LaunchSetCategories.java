/*
 * Renders the launchCategories.vm page for any signed-in user, passing the template only the admin
 * flag, a display flag and the request. Anonymous requests are sent to
 * ServletManager.redirectToLogin, and the method returns without writing a body.
 */
package de.pridalia.it.atlassian.confluence.servlet;

import com.atlassian.confluence.security.PermissionManager;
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

public class LaunchSetCategories extends HttpServlet {

    private final TemplateRenderer renderer;
    private final ServletManager servletManager;
    private final PermissionManager permissionManager;

    public LaunchSetCategories(TemplateRenderer renderer, ServletManager servletManager,
            PermissionManager permissionManager) {
        this.renderer = renderer;
        this.servletManager = servletManager;
        this.permissionManager = permissionManager;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        Map paramMap = new HashMap();

        User currentUser = AuthenticatedUserThreadLocal.get();
        boolean confluenceAdmin = permissionManager.isConfluenceAdministrator(currentUser);
        paramMap.put("confluenceAdmin", confluenceAdmin);

        if (currentUser == null) {
            servletManager.redirectToLogin(req, resp);
            return;
        }

        // shouldDisplay is always true here, so confluenceAdmin is the only per-user value the
        // template receives.
        paramMap.put("shouldDisplay", true);
        paramMap.put("req", req);

        // The content type is set before getWriter() so that the writer encodes the rendered HTML
        // as UTF-8.
        resp.setContentType("text/html;charset=utf-8");
        renderer.render("launch/servlet/launchCategories.vm", paramMap, resp.getWriter());
    }
}
