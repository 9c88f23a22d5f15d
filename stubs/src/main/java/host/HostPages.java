// Stand-in for the host (Jira): the issue, project and bulk-edit pages and the web resources that reach the add-on's modules.
package host;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.jql.util.JqlIssueSupport;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.plugin.issuetabpanel.AbstractIssueTabPanel2;
import com.atlassian.jira.plugin.issuetabpanel.GetActionsRequest;
import com.atlassian.jira.plugin.issuetabpanel.IssueAction;
import com.atlassian.jira.plugin.issuetabpanel.ShowPanelRequest;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.template.TemplateSources;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.web.Condition;
import com.atlassian.plugin.web.ContextProvider;
import com.atlassian.plugin.web.api.WebItem;
import com.atlassian.plugin.web.api.provider.WebItemProvider;
import com.atlassian.sal.api.message.I18nResolver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Jira's pages where the add-on's modules appear: {@code /browse/{ISSUE}} (the web panels of the
 * issue view, the issue tab panels and the top navigation menus), {@code /projects/{KEY}} (the
 * project page's web panels), the bulk-edit page showing the session's search, and the web
 * resources under {@code /download/resources/<plugin>:<module>/<name>}. Conditions and context
 * providers get their {@code <param>}s through {@code init}; templates render with the host's
 * Velocity engine. As in Jira, a panel or web item provider that fails is logged and left out.
 */
public class HostPages extends HttpServlet {
    private static final Logger log = LoggerFactory.getLogger(HostPages.class);
    static final String ISSUE_PANEL_LOCATION = "atl.jira.view.issue.left.context";
    static final String PROJECT_PANEL_LOCATION = "jira.project.page";
    static final String TOP_NAVIGATION_SECTION = "system.top.navigation.bar";
    static final String SEARCH_REQUEST_SESSION_KEY = "jira.issue.navigator.search.request";

    private final Host host;
    private final Container container;
    private final Map<Element, Object> modules = new ConcurrentHashMap<>();

    private HostPages(Host host) {
        this.host = host;
        this.container = host.container;
    }

    /** Serves the pages in the host's servlet context. */
    public static void mount(Host host) {
        ServletHolder holder = new ServletHolder(new HostPages(host));
        for (String path : new String[] {"/browse/*", "/projects/*", "/download/resources/*",
                                         "/secure/views/bulkedit/BulkEdit1!default.jspa"}) {
            host.context.addServlet(holder, path);
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
        switch (request.getServletPath()) {
            case "/browse":
                issuePage(path, response);
                break;
            case "/projects":
                projectPage(path, response);
                break;
            case "/download/resources":
                webResource(path, response);
                break;
            default:
                bulkEditPage(request, response);
        }
    }

    private void issuePage(String key, HttpServletResponse response) throws IOException {
        ApplicationUser user = container.get(JiraAuthenticationContext.class).getLoggedInUser();
        Issue issue = container.get(JqlIssueSupport.class).getIssue(key, user);
        if (issue == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "Issue " + key + " does not exist or you may not see it.");
            return;
        }
        Map<String, Object> context = context(user);
        context.put("issue", issue);
        context.put("project", issue.getProjectObject());
        StringBuilder html = new StringBuilder();
        html.append("<h1>").append(escape(issue.getKey() + ": " + issue.getSummary())).append("</h1>\n");
        html.append(webPanels(ISSUE_PANEL_LOCATION, context));
        // Every tab panel whose showPanel allows it is written out in full, in module order, while
        // Jira's issue view shows one tab at a time and orders the tabs by their order element.
        for (Element module : host.modules("issue-tabpanel")) {
            html.append(guarded(module, () -> {
                AbstractIssueTabPanel2 panel = module(module, (AbstractIssueTabPanel2 p) ->
                    p.init((name, params) -> render(resource(module, name), new HashMap<>(params))));
                if (!panel.showPanel(new ShowPanelRequest(issue)).isShow()) return "";
                StringBuilder tab = new StringBuilder("<div class=\"issue-tab-panel\" id=\"tabpanel-").append(completeKey(module))
                    .append("\">\n<h2>").append(escape(label(module))).append("</h2>\n");
                for (IssueAction action : panel.getActions(new GetActionsRequest(issue)).actions()) {
                    tab.append(action.getHtml());
                }
                return tab.append("</div>\n").toString();
            }));
        }
        page(response, issue.getKey(), context, html);
    }

    private void projectPage(String key, HttpServletResponse response) throws IOException {
        ApplicationUser user = container.get(JiraAuthenticationContext.class).getLoggedInUser();
        Project project = container.get(ProjectManager.class).getProjectObjByKey(key);
        if (project == null || !container.get(PermissionManager.class).hasPermission(ProjectPermissions.BROWSE_PROJECTS, project, user)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "Project " + key + " does not exist or you may not see it.");
            return;
        }
        Map<String, Object> context = context(user);
        context.put("project", project);
        page(response, project.getName(), context, new StringBuilder()
            .append("<h1>").append(escape(project.getName() + " (" + project.getKey() + ")")).append("</h1>\n")
            .append(webPanels(PROJECT_PANEL_LOCATION, context)));
    }

    private void bulkEditPage(HttpServletRequest request, HttpServletResponse response) throws IOException {
        SearchRequest search = (SearchRequest) request.getSession().getAttribute(SEARCH_REQUEST_SESSION_KEY);
        // Only the search's JQL is shown here, whereas Jira's bulk-edit page lists the search's
        // issues for the user to pick from.
        page(response, "Bulk edit", null, new StringBuilder("<h1>Bulk edit</h1>\n<p>")
            .append(search == null ? "No search." : "Issues of the search: <code>" + escape(search.getQuery().getQueryString()) + "</code>")
            .append("</p>\n"));
    }

    /** {@code <plugin>:<module>/<name>}: the {@code <resource>} of that name, or under a directory resource ("name/"). */
    private void webResource(String path, HttpServletResponse response) throws IOException {
        int slash = path.indexOf('/');
        String[] key = path.substring(0, Math.max(slash, 0)).split(":", 2);
        String name = path.substring(slash + 1);
        if (key.length == 2 && key[0].equals(Host.PLUGIN_KEY) && !name.contains("..")) {
            for (Element module : host.modules("web-resource")) {
                if (!module.getAttribute("key").equals(key[1])) continue;
                for (Element resource : Host.elements(module, "resource")) {
                    String n = resource.getAttribute("name");
                    if (n.equals(name) || n.endsWith("/") && name.startsWith(n)) {
                        try (InputStream in = HostPages.class.getResourceAsStream(
                                "/" + resource.getAttribute("location") + name.substring(n.length()))) {
                            if (in == null) break;
                            response.setContentType(getServletContext().getMimeType(name));
                            OutputStream out = response.getOutputStream();
                            byte[] buffer = new byte[8192];
                            for (int r; (r = in.read(buffer)) > 0; ) out.write(buffer, 0, r);
                            return;
                        }
                    }
                }
            }
        }
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    /** The web context Jira hands to conditions, context providers and web item providers. */
    private static Map<String, Object> context(ApplicationUser user) {
        // Only the user and a JiraHelper go in here, while the context Jira builds for its pages
        // carries further entries.
        Map<String, Object> context = new HashMap<>();
        context.put("user", user);
        context.put("helper", new JiraHelper());
        return context;
    }

    /** A page with the top navigation menus (when there is a context) above the content. */
    private void page(HttpServletResponse response, String title, Map<String, Object> context, CharSequence content) throws IOException {
        response.setContentType("text/html;charset=utf-8");
        PrintWriter w = response.getWriter();
        w.append("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>").append(escape(title)).append("</title></head><body>\n");
        if (context != null) {
            w.append(menus(context));
        }
        w.append(content).append("</body></html>\n");
    }

    /** Each top navigation item, with the web panels and the sections at its location. */
    private String menus(Map<String, Object> context) {
        StringBuilder html = new StringBuilder("<ul class=\"top-navigation\">\n");
        for (Element item : host.modules("web-item")) {
            // Web items and web sections are taken in module order and their conditions are never
            // checked here, while Jira sorts them by weight and hides those whose conditions fail.
            if (!item.getAttribute("section").equals(TOP_NAVIGATION_SECTION)) continue;
            String menu = item.getAttribute("key");
            html.append("<li id=\"").append(escape(menu)).append("\"><a href=\"").append(escape(host.baseUrl() + text(item, "link")))
                .append("\">").append(escape(label(item))).append("</a>\n").append(webPanels(menu, context));
            for (Element section : host.modules("web-section")) {
                if (!section.getAttribute("location").equals(menu)) continue;
                html.append("<ul id=\"").append(escape(section.getAttribute("key"))).append("\">\n");
                for (Element provider : host.modules("web-item-provider")) {
                    if (!provider.getAttribute("section").equals(menu + "/" + section.getAttribute("key"))) continue;
                    html.append(guarded(provider, () -> {
                        StringBuilder items = new StringBuilder();
                        for (WebItem webItem : module(provider, (WebItemProvider p) -> { }).getItems(context)) {
                            items.append("<li id=\"").append(escape(webItem.getId())).append("\"><a href=\"").append(escape(webItem.getUrl()))
                                .append("\" title=\"").append(escape(webItem.getTitle())).append("\">").append(escape(webItem.getLabel()))
                                .append("</a></li>\n");
                        }
                        return items.toString();
                    }));
                }
                html.append("</ul>\n");
            }
            html.append("</li>\n");
        }
        return html.append("</ul>\n").toString();
    }

    /** The web panels at the location whose conditions all hold, each in a div with its complete key as id. */
    private String webPanels(String location, Map<String, Object> context) {
        StringBuilder html = new StringBuilder();
        // Panels come out in module order, while Jira sorts the web panels of a location by their
        // weight.
        for (Element panel : host.modules("web-panel")) {
            if (!panel.getAttribute("location").equals(location)) continue;
            html.append(guarded(panel, () -> {
                if (!conditionsHold(panel, context)) return "";
                Map<String, Object> params = context;
                for (Element p : Host.elements(panel, "context-provider")) {
                    params = module(p, (ContextProvider provider) -> provider.init(params(p))).getContextMap(new HashMap<>(context));
                }
                return "<div class=\"web-panel\" id=\"webpanel-" + completeKey(panel) + "\">\n" + render(resource(panel, "view"), params) + "</div>\n";
            }));
        }
        return html.toString();
    }

    private boolean conditionsHold(Element module, Map<String, Object> context) {
        for (Element c : Host.elements(module, "condition")) {
            if (module(c, (Condition condition) -> condition.init(params(c))).shouldDisplay(context) == Boolean.parseBoolean(c.getAttribute("invert"))) return false;
        }
        return true;
    }

    /** The object of a module (or of its condition or context provider), created and initialised once. */
    @SuppressWarnings("unchecked")
    private <T> T module(Element element, Consumer<T> init) {
        return (T) modules.computeIfAbsent(element, e -> {
            T module = (T) container.create(classOf(e));
            init.accept(module);
            return module;
        });
    }

    /** The module's part of the page; nothing, and a logged error, when the module fails. */
    private static String guarded(Element module, Supplier<String> part) {
        try {
            return part.get();
        } catch (RuntimeException e) {
            log.error("Module " + completeKey(module) + " failed and is left out of the page", e);
            return "";
        }
    }

    /** {@code <param name="n" value="v"/>} or {@code <param name="n">v</param>}. */
    private static Map<String, String> params(Element element) {
        Map<String, String> params = new HashMap<>();
        for (Element p : Host.elements(element, "param")) {
            params.put(p.getAttribute("name"), p.hasAttribute("value") ? p.getAttribute("value") : p.getTextContent().trim());
        }
        return params;
    }

    private String render(String location, Map<String, Object> params) {
        VelocityTemplatingEngine engine = container.get(VelocityTemplatingEngine.class);
        return engine.render(TemplateSources.file(location)).applying(params).asHtml();
    }

    /** The location of the module's {@code <resource>} of this name. */
    private static String resource(Element module, String name) {
        for (Element r : Host.elements(module, "resource")) {
            if (r.getAttribute("name").equals(name)) return "/" + r.getAttribute("location");
        }
        throw new IllegalStateException("No resource " + name + " in " + module.getAttribute("key"));
    }

    private String label(Element module) {
        Element label = Host.elements(module, "label").get(0);
        return label.hasAttribute("key") ? container.get(I18nResolver.class).getText(label.getAttribute("key")) : label.getTextContent().trim();
    }

    private static String text(Element module, String child) {
        return Host.elements(module, child).get(0).getTextContent().trim();
    }

    private static Class<?> classOf(Element element) {
        try {
            return Class.forName(element.getAttribute("class"));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String completeKey(Element module) {
        return Host.PLUGIN_KEY + ":" + module.getAttribute("key");
    }

    private static String escape(String text) {
        return StringEscapeUtils.escapeHtml(text);
    }
}
