/* Stand-in for the Confluence host: it creates the host services, loads the plugin from its atlassian-plugin.xml
   (components, <ao> entities, <rest> resources, servlets, xwork actions and web-items), builds each module class
   by constructor injection, publishes PluginInstallEvent and serves the plugin on 127.0.0.1.
   Settings (system properties): port (1990), admins (admin), spaces (stubs/spaces.txt). */
package standin;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.confluence.labels.SpaceLabelManager;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.user.User;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.PackagesResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Host {
    private final List<Object> services = new ArrayList<>();
    private final Element plugin;
    private final Server server;

    public static void main(String[] args) throws Exception {
        Host host = new Host(Integer.getInteger("port", 1990));
        System.out.println("Confluence stand-in serving Categorise Spaces at http://127.0.0.1:" + host.getPort() + "/");
        host.server.join();
    }

    public Host(int port) throws Exception {
        SpaceManager spaceManager = new SpaceManager(Paths.get(System.getProperty("spaces", "stubs/spaces.txt")));
        services.addAll(Arrays.asList(new ActiveObjects(), new BandanaManager(), spaceManager,
                new SpaceLabelManager(spaceManager), new PermissionManager(System.getProperty("admins", "admin")),
                new EventPublisher(), new TemplateRenderer(), new PluginLicenseManager()));
        try (InputStream descriptor = Host.class.getResourceAsStream("/atlassian-plugin.xml")) {
            plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptor).getDocumentElement();
        }
        List<Class<?>> entities = new ArrayList<>();
        for (Element entity : elements(plugin, "entity")) {
            entities.add(Class.forName(text(entity)));
        }
        service(ActiveObjects.class).migrate(entities.toArray(new Class[0]));
        for (Element component : elements(plugin, "component")) {
            services.add(build(component.getAttribute("class")));
        }
        service(EventPublisher.class).publish(new PluginInstallEvent());

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addFilter(new FilterHolder(new UserFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
        for (Element rest : elements(plugin, "rest")) {
            DefaultResourceConfig config = new DefaultResourceConfig();
            config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
            for (Element resourcePackage : elements(rest, "package")) {
                for (Class<?> resource : new PackagesResourceConfig(text(resourcePackage)).getClasses()) {
                    config.getSingletons().add(build(resource.getName()));
                }
            }
            config.getSingletons().add(new JacksonJaxbJsonProvider());
            context.addServlet(new ServletHolder(new ServletContainer(config)),
                    "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version") + "/*");
        }
        for (Element servlet : elements(plugin, "servlet")) {
            // Only the first url-pattern of a servlet module is mapped here, while Confluence maps
            // every url-pattern that the module lists.
            context.addServlet(new ServletHolder((Servlet) build(servlet.getAttribute("class"))),
                    "/plugins/servlet" + text(elements(servlet, "url-pattern").get(0)));
        }
        for (Element xwork : elements(plugin, "xwork")) {
            for (Element actionPackage : elements(xwork, "package")) {
                for (Element action : elements(actionPackage, "action")) {
                    context.addServlet(new ServletHolder(new ActionServlet(action)),
                            actionPackage.getAttribute("namespace") + "/" + action.getAttribute("name") + ".action");
                }
            }
        }
        context.addServlet(new ServletHolder(new LoginServlet()), "/login.action");
        context.addServlet(new ServletHolder(new IndexServlet()), "");
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(context);
        server.start();
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** The host service or plugin component of that type. */
    public <T> T service(Class<T> type) {
        for (Object service : services) {
            if (type.isInstance(service)) {
                return type.cast(service);
            }
        }
        throw new IllegalStateException("no host service or component of type " + type.getName());
    }

    private Object build(String className) throws Exception {
        // getConstructors returns the public constructors in no set order, so a class with several
        // constructors gets whichever comes first. Each parameter is then filled by service(),
        // which throws if no registered object has that type.
        Constructor<?> constructor = Class.forName(className).getConstructors()[0];
        Object[] arguments = new Object[constructor.getParameterCount()];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = service(constructor.getParameterTypes()[i]);
        }
        return constructor.newInstance(arguments);
    }

    private static List<Element> elements(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            found.add((Element) nodes.item(i));
        }
        return found;
    }

    private static String text(Element element) {
        return element.getTextContent().trim();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Sets the signed-in user (kept in the session by the sign-in stand-in) and the request for each request. */
    private static class UserFilter implements Filter {
        public void init(FilterConfig config) {
        }

        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            HttpSession session = ((HttpServletRequest) request).getSession(false);
            Object userName = session == null ? null : session.getAttribute("user");
            AuthenticatedUserThreadLocal.set(userName == null ? null : new User((String) userName));
            ServletContextThreadLocal.setRequest((HttpServletRequest) request);
            try {
                chain.doFilter(request, response);
            } finally {
                AuthenticatedUserThreadLocal.set(null);
                ServletContextThreadLocal.setRequest(null);
            }
        }

        public void destroy() {
        }
    }

    /** An xwork action, made for each request; its result is rendered (Velocity) or redirected to. */
    private class ActionServlet extends HttpServlet {
        private final Element action;

        ActionServlet(Element action) {
            this.action = action;
        }

        protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
            String outcome;
            AbstractSpaceAction instance;
            try {
                instance = (AbstractSpaceAction) build(action.getAttribute("class"));
                // Only the permission manager is set on the action here, whereas Confluence
                // autowires the action's other setters as well.
                instance.setPermissionManager(Host.this.service(PermissionManager.class));
                outcome = instance.execute();
            } catch (Exception e) {
                throw new ServletException(e);
            }
            for (Element result : elements(action, "result")) {
                if (!result.getAttribute("name").equals(outcome)) {
                    continue;
                }
                if ("redirect".equals(result.getAttribute("type"))) {
                    resp.sendRedirect(req.getContextPath() + text(result));
                } else {
                    Map<String, Object> context = new HashMap<>();
                    context.put("action", instance);
                    context.put("req", req);
                    resp.setContentType("text/html;charset=utf-8");
                    Host.this.service(TemplateRenderer.class).render(text(result), context, resp.getWriter());
                }
                return;
            }
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "no result " + outcome);
        }
    }

    /** The sign-in stand-in: asks only for a user name, keeps it in the session, then goes back to os_destination. */
    private static class LoginServlet extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String destination = req.getParameter("os_destination") == null ? "/" : req.getParameter("os_destination");
            resp.setContentType("text/html;charset=utf-8");
            resp.getWriter().print("<html><head><title>Log in</title></head><body><h1>Log in</h1>"
                    + "<form method=\"post\"><label>User name <input name=\"os_username\" autofocus></label>"
                    + "<input type=\"hidden\" name=\"os_destination\" value=\"" + escape(destination) + "\">"
                    + " <button type=\"submit\">Log in</button></form></body></html>");
        }

        protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String userName = req.getParameter("os_username");
            if (userName == null || userName.trim().isEmpty()) {
                doGet(req, resp);
                return;
            }
            req.getSession().setAttribute("user", userName.trim());
            String destination = req.getParameter("os_destination");
            resp.sendRedirect(req.getContextPath() + (destination == null ? "/" : destination));
        }
    }

    /** The links of the web-items whose conditions let them show. */
    private class IndexServlet extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
            String userName = AuthenticatedUserThreadLocal.getUsername();
            StringBuilder page = new StringBuilder("<html><head><title>Confluence stand-in</title></head><body>"
                    + "<h1>Confluence stand-in</h1><p>");
            page.append(userName == null ? "<a href=\"" + req.getContextPath() + "/login.action\">Log in</a>"
                    : "Logged in as " + escape(userName)).append("</p><ul>");
            try {
                for (Element item : elements(plugin, "web-item")) {
                    boolean shown = true;
                    for (Element condition : elements(item, "condition")) {
                        // getElementsByTagName finds conditions at any depth and all of them are
                        // ANDed, so invert attributes and OR groups in a conditions element are
                        // ignored. Each condition also gets no init parameters and a null context,
                        // whereas Confluence calls init with the descriptor's parameters and
                        // passes a context map.
                        shown &= ((BaseConfluenceCondition) build(condition.getAttribute("class"))).shouldDisplay(null);
                    }
                    if (shown) {
                        page.append("<li><a id=\"").append(item.getAttribute("key")).append("\" href=\"")
                                .append(req.getContextPath()).append(text(elements(item, "link").get(0))).append("\">")
                                .append(escape(elements(item, "label").get(0).getAttribute("key"))).append("</a></li>");
                    }
                }
            } catch (Exception e) {
                throw new ServletException(e);
            }
            resp.setContentType("text/html;charset=utf-8");
            resp.getWriter().print(page.append("</ul></body></html>"));
        }
    }
}
