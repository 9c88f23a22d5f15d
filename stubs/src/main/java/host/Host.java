// Stand-in for the host (Jira): loads the add-on from its descriptor and serves it with Jetty and Jersey.
package host;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.atlassian.sal.api.lifecycle.LifecycleAware;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.List;

import javax.inject.Named;
import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Path;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Plays Jira's part for the add-on: reads {@code atlassian-plugin.xml}, migrates the Active
 * Objects entities and runs the upgrade tasks, creates the add-on's components, publishes the
 * plugin-enabled event, calls {@code onStart}, and serves REST, servlets and filters on
 * localhost. Requests authenticate with HTTP Basic against the data file's users.
 */
public class Host {
    public static final String PLUGIN_KEY = "vivid.trace";
    static final String SESSION_USER = "host.user";

    public final HostServices services;
    public final HostActiveObjects activeObjects;
    public final Container container;
    public final ServletContextHandler context;
    private final Server server;
    private final Element descriptor;

    private Host(HostData data, int port, String contextPath, String jdbcUrl) throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath(contextPath);
        server.setHandler(context);
        // Bound first, so a free port (0) is known to the services; served once all is mounted.
        connector.open();
        int actualPort = connector.getLocalPort();

        services = new HostServices(data, "http://localhost:" + actualPort + contextPath);
        activeObjects = new HostActiveObjects(jdbcUrl);
        container = new Container(services.services());
        container.register(ActiveObjects.class, activeObjects);
        container.register(Host.class, this);
        try (InputStream in = Host.class.getResourceAsStream("/atlassian-plugin.xml")) {
            descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        context.addFilter(new FilterHolder(new BasicAuthFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
        // Jira's own pages and calls that reach the add-on.
        context.addServlet(new ServletHolder(new HostSearchApi(services)), "/rest/api/2/search");
        HostAdminApi.mount(context, services);
        HostPages.mount(this);
        enable();
        server.start();
    }

    /** Starts the host; port 0 takes a free port. */
    public static Host start(File dataFile, int port, String contextPath, String jdbcUrl) throws Exception {
        return new Host(HostData.load(dataFile), port, contextPath, jdbcUrl);
    }

    public String baseUrl() {
        return services.baseUrl();
    }

    /**
     * Stopping never calls onStop on the LifecycleAware components, unlike SAL, which notifies
     * them when the plugin or the application stops.
     */
    public void stop() throws Exception {
        server.stop();
        activeObjects.close();
    }

    private void enable() throws Exception {
        for (Element ao : elements(descriptor, "ao")) {
            List<Class<?>> entities = new ArrayList<>();
            for (Element e : elements(ao, "entity")) {
                entities.add(Class.forName(e.getTextContent().trim()));
            }
            activeObjects.migrateEntities(entities);
            List<ActiveObjectsUpgradeTask> tasks = new ArrayList<>();
            for (Element e : elements(ao, "upgradeTask")) {
                tasks.add((ActiveObjectsUpgradeTask) container.create(Class.forName(e.getTextContent().trim())));
            }
            activeObjects.upgrade(tasks);
        }
        // The spring scanner's part: every @Named class of the add-on becomes a component.
        for (Class<?> c : Container.classesIn("vivid")) {
            if (c.isAnnotationPresent(Named.class)) {
                container.get(c);
            }
        }
        for (Element rest : elements(descriptor, "rest")) {
            ResourceConfig config = new ResourceConfig().register(new AnonymousAccess());
            for (Element p : elements(rest, "package")) {
                for (Class<?> c : Container.classesIn(p.getTextContent().trim())) {
                    if (c.isAnnotationPresent(Path.class)) {
                        config.register(container.create(c));
                    } else if (c.isAnnotationPresent(Provider.class)) {
                        config.register(c);
                    }
                }
            }
            context.addServlet(new ServletHolder(new ServletContainer(config)),
                "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version") + "/*");
        }
        for (Element s : elements(descriptor, "servlet-filter")) {
            // Filters take no account of a module's location and weight attributes and run in
            // descriptor order, after the Basic authentication filter added in the constructor;
            // Jira places plugin filters by their location and orders them by weight.
            FilterHolder holder = new FilterHolder((Filter) container.create(Class.forName(s.getAttribute("class"))));
            initParams(s, holder);
            EnumSet<DispatcherType> dispatch = EnumSet.noneOf(DispatcherType.class);
            for (Element d : elements(s, "dispatcher")) {
                dispatch.add(DispatcherType.valueOf(d.getTextContent().trim()));
            }
            for (Element u : elements(s, "url-pattern")) {
                context.addFilter(holder, u.getTextContent().trim(), dispatch.isEmpty() ? EnumSet.of(DispatcherType.REQUEST) : dispatch);
            }
        }
        for (Element s : elements(descriptor, "servlet")) {
            ServletHolder holder = new ServletHolder((javax.servlet.Servlet) container.create(Class.forName(s.getAttribute("class"))));
            initParams(s, holder);
            for (Element u : elements(s, "url-pattern")) {
                context.addServlet(holder, "/plugins/servlet" + u.getTextContent().trim());
            }
        }
        for (Element m : elements(descriptor, "customfield-type")) {
            services.addCustomFieldType(PLUGIN_KEY + ":" + m.getAttribute("key"),
                (CustomFieldType<?, ?>) container.get(Class.forName(m.getAttribute("class"))));
        }
        for (Element m : elements(descriptor, "customfield-searcher")) {
            services.addCustomFieldSearcher(PLUGIN_KEY + ":" + m.getAttribute("key"),
                (CustomFieldSearcher) container.get(Class.forName(m.getAttribute("class"))));
        }
        HostJqlFunctions.install(this);
        container.get(EventPublisher.class).publish(new PluginEnabledEvent(services.plugin(PLUGIN_KEY)));
        // Any LifecycleAware object held by the container gets onStart here, whether or not it is
        // exported as a service; SAL notifies only components exported as OSGi services.
        for (Object o : container.instances()) {
            if (o instanceof LifecycleAware) {
                ((LifecycleAware) o).onStart();
            }
        }
    }

    private static void initParams(Element module, org.eclipse.jetty.servlet.Holder<?> holder) {
        for (Element p : elements(module, "init-param")) {
            holder.setInitParameter(elements(p, "param-name").get(0).getTextContent().trim(),
                elements(p, "param-value").get(0).getTextContent().trim());
        }
    }

    /** The module elements of a descriptor (or the children of one), in document order. */
    public static List<Element> elements(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(name)) {
                result.add((Element) nodes.item(i));
            }
        }
        return result;
    }

    public List<Element> modules(String name) {
        return elements(descriptor, name);
    }

    /** As Jira's REST module: a method without {@code @AnonymousAllowed} (on it or its class) answers anonymous callers 401. */
    private class AnonymousAccess implements DynamicFeature {
        @Override
        public void configure(ResourceInfo info, FeatureContext feature) {
            if (info.getResourceMethod().isAnnotationPresent(AnonymousAllowed.class)
                || info.getResourceClass().isAnnotationPresent(AnonymousAllowed.class)) return;
            feature.register((ContainerRequestFilter) request -> {
                if (container.get(JiraAuthenticationContext.class).getLoggedInUser() == null) {
                    request.abortWith(Response.status(Response.Status.UNAUTHORIZED).build());
                }
            });
        }
    }

    /**
     * HTTP Basic against the data file's users; no credentials means the session's user or
     * anonymous. {@code /login.jsp} asks the browser for credentials and then returns to
     * {@code os_destination}.
     */
    private class BasicAuthFilter implements Filter {
        @Override
        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
            HttpServletRequest request = (HttpServletRequest) req;
            HttpServletResponse response = (HttpServletResponse) res;
            HttpSession session = request.getSession(false);
            ApplicationUser user = session == null ? null : (ApplicationUser) session.getAttribute(SESSION_USER);
            String header = request.getHeader("Authorization");
            if (header != null && header.startsWith("Basic ")) {
                String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
                user = services.authenticate(credentials[0], credentials.length > 1 ? credentials[1] : "");
                if (user == null) {
                    response.setHeader("WWW-Authenticate", "Basic realm=\"Jira\"");
                    response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    return;
                }
                request.getSession().setAttribute(SESSION_USER, user);
            }
            if ("/login.jsp".equals(request.getServletPath())) {
                if (user == null) {
                    response.setHeader("WWW-Authenticate", "Basic realm=\"Jira\"");
                    response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                } else {
                    String destination = request.getParameter("os_destination");
                    // As in Jira, a destination that starts with "/" is relative to the context.
                    response.sendRedirect(destination == null ? request.getContextPath() + "/"
                        : destination.startsWith("/") && !destination.startsWith(request.getContextPath() + "/")
                        ? request.getContextPath() + destination : destination);
                }
                return;
            }
            JiraAuthenticationContext authenticationContext = container.get(JiraAuthenticationContext.class);
            authenticationContext.setLoggedInUser(user);
            services.pageBuilderService.reset();
            try {
                chain.doFilter(req, res);
            } finally {
                authenticationContext.setLoggedInUser(null);
                activeObjects.endRequest();
            }
        }

        @Override
        public void init(FilterConfig filterConfig) {
        }

        @Override
        public void destroy() {
        }
    }
}
