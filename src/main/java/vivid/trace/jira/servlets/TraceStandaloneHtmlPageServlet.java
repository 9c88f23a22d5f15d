/*
 * Renders a standalone HTML page for one stored trace configuration, named by the first path
 * segment after the servlet. doGet checks that segment and stops early whenever it cannot be used.
 * An empty segment gets an unknown-object message, and a value that does not parse as an integer
 * gets an error response. When the configuration itself cannot be produced, the helper has already
 * written the response. On success the loaded configuration is stored as a request attribute
 * before the parent's doGet runs. The overridden velocityParams reads that attribute back to add
 * the configuration's ID, name and escaped JSON. Precondition errors and license banner values are
 * added to every page.
 */
package vivid.trace.jira.servlets;

import io.vavr.collection.HashMap;
import io.vavr.control.Either;
import io.vavr.control.Option;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

import vivid.lib.Primitives;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.lib.messages.VTE20UnknownObject;
import vivid.lib.servlets.ServletResponseAdapter;
import vivid.lib.servlets.Servlets;
import vivid.trace.ao.TraceConfigurationAO;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.TraceComponents;
import vivid.trace.datatypes.TraceConfigurations;
import vivid.trace.license.AddOnLicensing;
import vivid.trace.rest.TraceConfigurationResource;

public class TraceStandaloneHtmlPageServlet extends PageServlet {


    // ==========================================================
    // Fields
    // ==========================================================

    private static final String VT_TRACE_WEB_RESOURCE_CONTEXT = "vt.trace";

    private final AddOnLicensing addOnLicensing;

    private final AddOnPreconditions addOnPreconditions;

    private final TraceConfigurations traceConfigurations;

    /**
     * Request attribute key that hands the loaded configuration from doGet to velocityParams.
     * Request attributes last only for the current request.
     */
    private static final String TRACE_CONFIGURATION_AO_SERVLET_ATTRIBUTE_KEY
            = "vivid.trace.trace-configuration-ao";

    public TraceStandaloneHtmlPageServlet(
            AddOnLicensing addOnLicensing,
            AddOnPreconditions addOnPreconditions,
            Factory factory,
            TraceConfigurations traceConfigurations) {

        super(factory);

        this.addOnLicensing = addOnLicensing;

        this.addOnPreconditions = addOnPreconditions;

        this.traceConfigurations = traceConfigurations;
    }


    // ==========================================================
    // doXXX methods
    // ==========================================================

    @Override
    protected void doGet(
            HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

        // Obtain a trace ID raw string from the path info after this servlet.
        final Option<String> traceIdRaw = Static.firstPathInfoElement(request);


        // Covers a request with no segment after the servlet path, for example a bare trailing
        // slash.
        if (traceIdRaw.isEmpty()) {

            Servlets.renderMessagesToServletResponse(
                    response,
                    MessageSet.of(
                            VTE20UnknownObject.message(
                                    this.f.i18nResolverOption,
                                    "vivid.trace.phrase.trace-id",
                                    "(EMPTY TRACE ID)")));

            return;
        }


        // A parse failure becomes a Left message whose subject is the localized trace-id phrase.
        final Either<Message, Integer> traceIdOrMessage = Primitives.asIntegerOrMessage(
                this.f.i18nResolver.getText("vivid.trace.phrase.trace-id"),
                traceIdRaw.get(),
                this.f.i18nResolver);


        // The parsed integer is used only as a format check. The raw string is what gets passed
        // below to produce the configuration.
        final Either<Void, Integer> traceIdOrResponse = Primitives.asTOrResponse(
                new ServletResponseAdapter(response), traceIdOrMessage);

        if (traceIdOrResponse.isLeft()) {

            // There was an error converting a string to an integer.
            // Error message(s) have already been placed in the HTTP response.
            return;
        }


        // Obtain the TraceConfigurationAO.
        final Either<Void, TraceConfigurationAO> traceConfigurationAOOrVTE20Response =
                TraceConfigurationResource
                        .produceTraceConfigurationAOOrVTE20(
                                new ServletResponseAdapter(response),
                                traceIdRaw.get(),
                                this.traceConfigurations,
                                this.f);

        if (traceConfigurationAOOrVTE20Response.isLeft()) {

            // There was an error obtaining the TraceConfigurationAO. Error
            // message(s) have already been placed in the HTTP response.
            return;
        }

        // get is reached only on a Right, because a Left has already returned.
        final TraceConfigurationAO traceConfigurationAO = traceConfigurationAOOrVTE20Response.get();


        // Must be set before super.doGet, because velocityParams looks for this attribute and
        // falls back to base parameters when it is missing.
        request.setAttribute(
                TraceStandaloneHtmlPageServlet.TRACE_CONFIGURATION_AO_SERVLET_ATTRIBUTE_KEY,
                traceConfigurationAO);

        // Declares the vt.trace web resources before rendering starts.
        this.f.getRequiredResources().requireContext(
                TraceStandaloneHtmlPageServlet.VT_TRACE_WEB_RESOURCE_CONTEXT);

        super.doGet(request, response);
    }

    @Override
    protected HashMap<String, Object> velocityParams(HttpServletRequest request) {

        // Only ERROR-type precondition violations are gathered, rendered through the HTML message
        // adapter.
        final Map<String, String> errorMessages = this.addOnPreconditions
                .getViolationsOfTypes(this.f.newHtmlMessageReportingAdapter(), MessageType.ERROR)
                .asMap();

        // "messages" is always set here, even to an empty map, unlike the trace page, which sets
        // it only when non-empty.
        final HashMap<String, Object> superVelocityParams =
                super.velocityParams(request)
                        .merge(
                                HashMap.ofAll(
                                        TraceComponents.licenseBannerVelocityParams(this.addOnLicensing, this.f)))
                        .put("messages", errorMessages);


        // Obtain the TraceConfigurationAO.
        final Object traceConfigurationAOObject
                = request.getAttribute(
                TraceStandaloneHtmlPageServlet.TRACE_CONFIGURATION_AO_SERVLET_ATTRIBUTE_KEY);

        // instanceof is also false for null, so a request without the attribute gets only the
        // base, license and message parameters.
        if (!(traceConfigurationAOObject instanceof TraceConfigurationAO)) {

            return superVelocityParams;
        }

        final TraceConfigurationAO traceConfigurationAO = (TraceConfigurationAO) traceConfigurationAOObject;

        // Place trace configuration parameters into a Velocity context.
        final HashMap<String, Object> myParams = HashMap.of(
                "contextPath", this.f.getContextPath(),
                "defaultTraceConfiguration",
                TraceComponents.defaultTraceConfigurationJavaScriptEscaped(this.f),
                "traceConfiguration",
                StringEscapeUtils.escapeJavaScript(traceConfigurationAO.getConfiguration()),
                "traceId", traceConfigurationAO.getID(),
                "traceName", traceConfigurationAO.getName());

        // Vavr merge keeps the existing value on key collisions. If superVelocityParams already
        // holds "contextPath", for example, its value wins over the one set here.
        return superVelocityParams.merge(myParams);
    }
}
