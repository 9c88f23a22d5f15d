/*
 * Serves the trace page. GET builds the Velocity parameters and renders the trace template. These
 * parameters include the artifact-type, issue-field and link-type maps as JavaScript-escaped JSON,
 * the license banner values and any precondition errors. POST saves a posted trace configuration
 * string in the HTTP session and redirects back. The two methods share one session attribute: the
 * next GET uses the saved string as the initial configuration and then removes it, so it is shown
 * once. Without a saved string, a numeric "trace" parameter loads a stored configuration for the
 * current user and marks it as recently used. An unknown ID produces an error message instead.
 */
package vivid.trace.jira.servlets;

import com.atlassian.jira.template.TemplateSources;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.jira.user.ApplicationUser;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.codehaus.jackson.map.ObjectMapper;

import vivid.lib.Primitives;
import vivid.lib.jira.Jira;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageType;
import vivid.lib.messages.VTE20UnknownObject;
import vivid.trace.ao.TraceConfigurationAO;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.TraceComponents;
import vivid.trace.components.TraceConfigurationMRU;
import vivid.trace.datatypes.TraceConfigurations;
import vivid.trace.license.AddOnLicensing;

public class TraceServlet extends PageServlet {

    // ==========================================================
    // Fields and Constructor
    // ==========================================================

    private static final long serialVersionUID = 1L;

    /**
     * GET query parameter carrying the numeric ID of a stored trace configuration, for example
     * ?trace=42.
     */
    private static final String TRACE_CONFIGURATION_ID_REQUEST_PARAMETER = "trace";
    /**
     * POST form parameter whose raw text doPost saves in the session for the next GET to show.
     */
    private static final String TRACE_CONFIGURATION_REQUEST_PARAMETER = "traceConfiguration";

    private static final String VIEW_TEMPLATE_FILENAME = "/trace/trace.vm";

    /**
     * Path under the context path that doPost redirects to, which lands the browser back on this
     * servlet's GET.
     */
    public static final String SERVLET_URI_FRAGMENT = "/secure/trace/";

    private final AddOnLicensing addOnLicensing;

    private final AddOnPreconditions addOnPreconditions;

    /**
     * Transient fields are skipped by Java serialization, so a deserialized servlet would hold
     * null in this field and the next two.
     */
    private final transient Factory f;

    private final transient TraceConfigurations traceConfigurations;

    private final transient TraceComponents traceComponents;

    private final TraceConfigurationMRU traceConfigurationMRU;

    public TraceServlet(AddOnLicensing addOnLicensing, AddOnPreconditions addOnPreconditions, Factory factory,
            TraceConfigurations traceConfigurations, TraceComponents traceComponents,
                        TraceConfigurationMRU traceConfigurationMRU) {

        super(factory);

        this.addOnLicensing = addOnLicensing;

        this.addOnPreconditions = addOnPreconditions;

        this.f = factory;

        this.traceConfigurations = traceConfigurations;

        this.traceComponents = traceComponents;

        this.traceConfigurationMRU = traceConfigurationMRU;
    }


    // ==========================================================
    // Static Helper functions
    // ==========================================================

    private static Option<String> getRequestParameter(HttpServletRequest request, String parameterName) {

        // A missing parameter and an empty value both give none, so callers only ever see
        // non-empty strings.
        String param = request.getParameter(parameterName);

        return (param == null || param.length() < 1) ? Option.none() : Option.of(param);
    }

    private static Option<String> getSessionAttribute(HttpServletRequest request, String attributeName) {

        // getSession() creates a session if none exists yet. A non-String value stored under this
        // name would make the cast throw ClassCastException.
        String attr = (String) request.getSession().getAttribute(attributeName);

        return (attr == null || attr.length() < 1) ? Option.none() : Option.of(attr);
    }

    /**
     * The constant's name() is the session key written by doPost and read, then removed, by doGet.
     */
    private static enum SessionVar {

        VIVID_TRACE_TRACE_CONFIGURATION;
    }

    /**
     * Yields none when the parameter is absent or empty. Otherwise it returns whatever
     * Primitives.asInteger makes of the string, so "42" is expected to give 42.
     */
    private static Option<Integer> getTraceConfigurationIdRequestParameter(HttpServletRequest request) {

        // Look for the trace configuration ID in the HTTP request.
        Option<String> traceConfigurationIdOptional = TraceServlet.getRequestParameter(
                request, TRACE_CONFIGURATION_ID_REQUEST_PARAMETER);

        if (!traceConfigurationIdOptional.isDefined()) {

            return Option.none();
        }

        return Primitives.asInteger(traceConfigurationIdOptional.get());
    }


    // ==========================================================
    // doXXX methods
    // ==========================================================

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        // Null for an anonymous visitor. The permission checks below receive that null as-is.
        final ApplicationUser user = this.f.jiraAuthenticationContext.getLoggedInUser();

        final boolean isAnonymousUser = user == null;

        final boolean hasVisibleProjects = Jira.hasVisibleProjects(this.f.permissionManager, user);

        // Anonymous visitors are still served when they can see at least one project. Only
        // anonymous visitors with no visible projects are sent to log in, and returning here keeps
        // anything else from being written.
        if (isAnonymousUser && !hasVisibleProjects) {

            Static.redirectToLogin(this.f.loginUriProvider, request, response);

            return;
        }

        // Set before getWriter is called at the end, so the printed HTML is encoded as UTF-8.
        response.setContentType("text/html;charset=utf-8");

        // Require our own web resources.
        this.f.getRequiredResources().requireContext("vt.trace");

        // Each map is turned into JSON with Jackson, then passed through escapeJavaScript when
        // added to params. This makes the text fit inside a JavaScript string literal.
        final Map<String, Map<String, String>> artifactTypeMap = this.traceComponents.artifactTypeMap();

        final String artifactTypeMapJson = new ObjectMapper().writeValueAsString(artifactTypeMap);

        final Map<String, String> issueFieldMap = this.traceComponents.issueFieldsMap(
                this.f.jiraAuthenticationContext.getLoggedInUser());

        final String issueFieldMapJson = new ObjectMapper().writeValueAsString(issueFieldMap);

        final Map<Long, Map<String, String>> issueLinkTypeMap = this.traceComponents.issueLinkTypeMap();

        final String issueLinkTypeMapJson = new ObjectMapper().writeValueAsString(issueLinkTypeMap);

        final boolean isUserAuthenticated = this.f.jiraAuthenticationContext.isLoggedInUser();

        // Vavr merge keeps this map's value when keys collide, so entries set here win over the
        // license banner values and over super.velocityParams. The toJavaMap result is a Java map,
        // and the later params.put calls add to it.
        final Map<String, Object> params = HashMap.<String, Object>of(

                "artifactTypes", this.traceComponents.artifactTypes(Option.none()),
                "artifactTypeMap", StringEscapeUtils.escapeJavaScript(artifactTypeMapJson),
                "contextPath", this.f.getContextPath(),
                "defaultTraceConfiguration", TraceComponents.defaultTraceConfigurationJavaScriptEscaped(this.f),
                "i18n", this.f.i18nResolver,
                "issueFieldsJson",
                StringEscapeUtils.escapeJavaScript(
                        "[[{\"id\":\"issuetype\"},{\"id\":\"key\"}]]"),
                "issueFieldMap", StringEscapeUtils.escapeJavaScript(issueFieldMapJson),
                "issueLinkTypes", this.traceComponents.issueLinkTypes(Option.none()),
                "issueLinkTypeMap", StringEscapeUtils.escapeJavaScript(issueLinkTypeMapJson),
                "isUserAuthenticated", isUserAuthenticated)
                .put(
                        "vt-is-jira-administrator",
                        Jira.hasJiraAdministratorsPermission(this.f.globalPermissionManager, user))
                .merge(
                    HashMap.ofAll(TraceComponents.licenseBannerVelocityParams(this.addOnLicensing, this.f)))
                .put("relationsSeedIssuesArg", "")
                .merge(super.velocityParams(request))
                .toJavaMap();

        // Precondition ERROR violations go under "messages" only when there are some. The
        // unknown-ID branch below can replace them with its own message.
        final Map<String, String> errorMessages = this.addOnPreconditions
                .getViolationsOfTypes(this.f.newHtmlMessageReportingAdapter(), MessageType.ERROR)
                .asMap();

        if (!errorMessages.isEmpty()) {

            params.put("messages", errorMessages);
        }


        // Deal with a servlet session variable or trace configuration ID HTTP parameter.
        final Option<Integer> traceConfigurationIdOptional = TraceServlet
                .getTraceConfigurationIdRequestParameter(request);

        // The session value is checked first. If both it and a trace ID are present, the ID is
        // ignored and the recently-used list is not updated.
        final Option<String> traceConfigurationOptional = TraceServlet.getSessionAttribute(request,
                SessionVar.VIVID_TRACE_TRACE_CONFIGURATION.name());


        if (traceConfigurationOptional.isDefined()) { // A temporary trace configuration is in session.

            final String traceConfiguration = traceConfigurationOptional.get();


            // The saved string is embedded verbatim as the value of a "configuration" key, then
            // the whole text is escaped for JavaScript.
            params.put(
                    "initialTraceConfiguration",
                    StringEscapeUtils.escapeJavaScript("{\"configuration\": " + traceConfiguration + "}"));

            // Get rid of the temporary trace configuration when it is viewed once.
            request.getSession().removeAttribute(SessionVar.VIVID_TRACE_TRACE_CONFIGURATION.name());

        } else if (traceConfigurationIdOptional.isDefined()) {              // A HTTP parameter was provided.

            final Integer traceConfigurationId = traceConfigurationIdOptional.get();

            // The lookup is made with the current user, which may be null. A none result leads to
            // the unknown-object message below.
            final Option<TraceConfigurationAO> traceConfigurationAoOptional = this.traceConfigurations
                    .getTraceConfiguration(traceConfigurationId, user);


            if (traceConfigurationAoOptional.isDefined()) {

                // The map for the found configuration is built with an empty list as the third
                // argument, then serialized like the other maps.
                final Map<String, Object> map = this.traceConfigurations.getAsMap(
                        user, traceConfigurationAoOptional.get(), Collections.emptyList());

                final String traceConfigurationJson = new ObjectMapper().writeValueAsString(map);


                params.put("initialTraceConfiguration", StringEscapeUtils.escapeJavaScript(traceConfigurationJson));

                // Only a configuration that was found by ID is recorded as recently used for this
                // user.
                this.traceConfigurationMRU.updateOrInsert(traceConfigurationId, user);

            } else {

                // The message reports the requested ID. For ?trace=99 with no match, the text
                // names ID 99.
                final Message message = VTE20UnknownObject.message(
                        Option.of(this.f.i18nResolver),
                        "vivid.trace.phrase.trace-id",
                        traceConfigurationIdOptional.get().toString());


                // put replaces any precondition errors stored under "messages" earlier, so only
                // this message is shown. getCodeOption().get() requires the message to carry a
                // code.
                params.put(
                        "messages",
                        HashMap.of(
                                message.getCodeOption().get(),
                                StringEscapeUtils.escapeJavaScript(message.getMessage()))
                                       .toJavaMap());
            }
        }


        // Renders the trace template with every parameter gathered above.
        VelocityTemplatingEngine.RenderRequest renderRequest = this.f.velocityTemplatingEngine
                .render(TemplateSources.file(TraceServlet.VIEW_TEMPLATE_FILENAME))
                .applying(params);

        String responseHtml = renderRequest.asHtml();

        // The rendered HTML is the whole response body.
        response.getWriter().print(responseHtml);
    }

    /**
     * Saves a non-empty "traceConfiguration" value in the session, then always redirects to the
     * trace page. An empty or absent value changes nothing and just redirects.
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        final Option<String> traceConfigurationOptional = TraceServlet.getRequestParameter(
                request, TRACE_CONFIGURATION_REQUEST_PARAMETER);

        if (traceConfigurationOptional.isDefined()) {

            request.getSession().setAttribute(
                    SessionVar.VIVID_TRACE_TRACE_CONFIGURATION.name(),
                    traceConfigurationOptional.get());
        }

        // The redirect makes the browser issue a GET, which reads and clears the saved
        // configuration.
        response.sendRedirect(this.f.getContextPath() + TraceServlet.SERVLET_URI_FRAGMENT);
    }
}
