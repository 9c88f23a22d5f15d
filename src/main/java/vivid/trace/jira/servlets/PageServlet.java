/*
 * Serves a page by rendering the Velocity template named in the servlet's init parameters, after
 * an optional access check that is also read from those parameters. init must run before doGet,
 * because it fills the template path and access permission that doGet and enforceAccessPermission
 * read. doGet stops with an error message when no template is configured, and returns quietly when
 * the permission check has already written a redirect. Otherwise it renders the template with the
 * map from velocityParams. Subclasses extend the check and the parameter map by overriding those
 * two methods.
 */
package vivid.trace.jira.servlets;

import com.atlassian.jira.datetime.DateTimeFormatUtils;
import com.atlassian.jira.user.ApplicationUser;

import io.vavr.Tuple;
import io.vavr.collection.HashMap;
import io.vavr.collection.Stream;
import io.vavr.control.Option;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.joda.time.DateTime;

import vivid.lib.jira.Jira;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE19InternalError;
import vivid.lib.servlets.Servlets;
import vivid.polypara.annotation.Constant;
import vivid.trace.components.Factory;
import vivid.trace.jira.VividTraceForJiraProductIdentity;

/**
 * Renders a configured Velocity template.
 *
 */
public class PageServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    // -----------------------------------------------------------

    @Constant
    private static final String
            ACCESS_PERMISSION_PARAMETER_KEY = "access-permission",
            VELOCITY_TEMPLATE_PATH_PARAMETER_KEY = "velocity-template-path";

    /**
     * Shared service holder, required to be non-null by the constructor; it is transient, so it is
     * left out of the servlet's serialized state.
     */
    protected final transient Factory f;

    // -----------------------------------------------------------

    /** This enum is used by subclasses of PageServlet. */
    enum AccessPermission{
        JIRA_SYSTEM_ADMINISTRATOR("jira-system-administrator"),
        JIRA_ADMINISTRATOR("jira-administrator"),
        PROJECT_ADMINISTRATOR("project-administrator");

        private final String label;
        /**
         * Maps the init-parameter text to its constant, e.g. "project-administrator" to
         * PROJECT_ADMINISTRATOR; it is built from values(), so every constant's label is a key.
         */
        private static final HashMap<String, AccessPermission> NAME_MAP = HashMap.ofEntries(Stream.ofAll(Arrays.asList(AccessPermission.values())).map(
                v -> Tuple.of(v.label, v)));

        AccessPermission(String l){label = l;}
    }

    /**
     * Empty when the access-permission init parameter is absent or matches no label, because
     * NAME_MAP.get then returns none.
     */
    protected Option<AccessPermission> accessPermission;

    private ServletConfig servletConfig; // may be used to create message for VTE19InternalError
    /**
     * Empty when the init parameter is missing, in which case every doGet reports a configuration
     * error instead of rendering.
     */
    private Option<String> velocityTemplatePath;

    // -----------------------------------------------------------

    public PageServlet(Factory factory) {
        this.f = Objects.requireNonNull(factory);
    }

    private static Option<AccessPermission> getAccessPermissionInitParam(ServletConfig servletConfig){
        String accessPermissionStr = servletConfig.getInitParameter(ACCESS_PERMISSION_PARAMETER_KEY);
        if(accessPermissionStr == null)
            return Option.none();
        else
            return AccessPermission.NAME_MAP.get(accessPermissionStr);
    }

    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        this.servletConfig = servletConfig; // this may be the servlet configuration for the subclass of PageServlet,
        // not PageServlet. using this for the error message
        velocityTemplatePath = Option.of(servletConfig.getInitParameter(VELOCITY_TEMPLATE_PATH_PARAMETER_KEY));
        accessPermission = getAccessPermissionInitParam(servletConfig);
    }

    /** Subclasses of PageServlet may override this method to add access permission checks */
    boolean enforceAccessPermission(HttpServletRequest request, HttpServletResponse response) throws IOException{
        // Only JIRA_SYSTEM_ADMINISTRATOR is checked here; the other two labels pass, leaving them
        // to subclass overrides. A false result means the response already holds a redirect.
        if(accessPermission.isEmpty()){
            // No requirement for access permission. Do nothing
            return true;
        }else if(accessPermission.get() == AccessPermission.JIRA_SYSTEM_ADMINISTRATOR){
            // On failure Static has already redirected to login or to WebSudo, so the caller only
            // needs to stop.
            if (Static.requireJiraSystemAdministratorsPermission(request, response, f))
                return true;
            else
                return false;
        }else{
            // delegate to subclasses
            return true;
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try{
            // Must have Velocity template configured
            if(velocityTemplatePath.isEmpty()){
                // Returns before the access check, so a misconfigured servlet shows this error
                // even to users without permission.
                Servlets.renderMessagesToServletResponse(response, MessageSet.of(reportVTE19BadServletConfiguration(request)));
                return;
            }

            if(!enforceAccessPermission(request, response))
                return;

            // Require the core web resources
            f.requireOwnWebResource("core-web-resources");

            // Velocity receives a java.util.Map converted from the vavr map built by
            // velocityParams.
            Static.renderVelocityTemplateToServletResponse(
                    response,
                    velocityParams(request).toJavaMap(),
                    velocityTemplatePath.get(),
                    f);
        }
        catch (IOException e) {
            // Only IOExceptions from the access check or rendering become an error message; other
            // exceptions propagate to the container.
            Servlets.renderMessagesToServletResponse(
                    response,
                    MessageSet.of(
                            VTE19InternalError.message(f.i18nResolverOption, "Exception while processing request", e)));
        }
    }

    private Message reportVTE19BadServletConfiguration(HttpServletRequest request){
        // Created only to carry a stack trace into the message; it is never thrown.
        Exception e = new Exception();
        return VTE19InternalError.builder(Option.of(f.i18nResolver), "Servlet init-param velocity-template-path is not configured correctly.", e)
                .addDetail("request-url", request.getRequestURL().toString())
                .addDetail("request-method", request.getMethod())
                .addDetail("request-query-string", request.getQueryString())
                .addDetail("servlet-name", servletConfig.getServletName())
                .addDetail("servlet-config-params", servletConfigParamsMapAsString())
                .build();
    }

    private String servletConfigParamsMapAsString(){
        // servletConfig stays null until init runs, and the method then reports "{}"; otherwise
        // the result looks like "{velocity-template-path=x, access-permission=y}", in enumeration
        // order.
        if(servletConfig == null)
            return "{}";
        Enumeration<String> initParameterNames = servletConfig.getInitParameterNames();
        return Collections.list(initParameterNames).stream()
                        .map(k -> k + "=" + servletConfig.getInitParameter(k))
                        .collect(Collectors.joining(", ", "{", "}"));
    }

    /**
     * @param request is included to allow subclasses access to request data
     * for overriding implementations. */
    protected HashMap<String, Object> velocityParams(HttpServletRequest request) {
        final ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser();
        // Returns an immutable map, so subclasses add entries through put, which yields a new map;
        // keys prefixed vt- are the names the templates read.
        return HashMap.<String, Object>of(
                "i18n", f.i18nResolver,
                "vt-current-user-id", currentUserId(),
                "vt-date-time-format", DateTimeFormatUtils.getDateTimeFormat(),
                "vt-product-identity-release-date", addOnReleaseDate(),
                "vt-product-logo-url", productLogoUrl(),
                "vt-user-time-zone", Jira.timeZoneInfoForUser(user, f.timeZoneService).getTimeZoneId());
    }

    private String addOnReleaseDate(){
        DateTime datetime = VividTraceForJiraProductIdentity.RELEASE_DATE;
        return Jira.formatDateForLoggedInUser(datetime, f.dateTimeFormatterFactory);
    }

    private String currentUserId() {
        final ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser();
        // Null for requests with no logged-in user, so templates then receive a null
        // vt-current-user-id.
        return user == null ? null : user.getUsername();
    }

    private String productLogoUrl() {
        return f.getStaticPluginResourceUrl("vivid.trace:issue-relation-graph-web-resources",
                "images/add-on-logo-144x144.png");
    }
}
