/*
 * Serves a trace's relation graph over REST by turning query parameters into relatesWith-style
 * argument strings and running them through the same parsing, parameter building and walk as the
 * JQL function. One MessageSet travels through every step: it starts with precondition violations,
 * and parsing, building, the walk's time limit and the warning compilation all add to it. Any
 * error message makes the search return empty results, yet the reply is still 200 and carries the
 * messages. Each found issue id is then loaded and its layout fields collected, keyed by issue
 * key, before TraceComponents assembles the reply.
 */
package vivid.trace.rest;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.vavr.control.Option;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import vivid.lib.messages.CodedMessage;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.lib.messages.VTE27MalformedRequest;
import vivid.lib.rest.Rest;
import vivid.trace.components.AddOnConfiguration;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.TraceComponents;
import vivid.trace.data.TraceConfiguration;
import vivid.trace.iac.IssueAttributeCollector;
import vivid.trace.jira.servlets.ValidateXsrfToken;
import vivid.trace.jql.AbstractRelationsFunction;
import vivid.trace.jql.RelationsAlgorithm;
import vivid.trace.jql.RelationsParameters;
import vivid.trace.jql.RelationsResults;

/**
 * REST resource for the relation graph of a trace: the issues related to the seed issues, with the
 * fields of the trace's layout, and the relations the trace followed between them.
 */
@Path(Static.GRAPH_REST_RESOURCE_PATH)
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Tag(name = "graph", description = "Issue relation graphs of traces")
public class GraphResource {
    /**
     * One mapper shared by all requests, used only to read the JSON-array query parameters.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final AddOnConfiguration addOnConfiguration;
    private final AddOnPreconditions addOnPreconditions;
    private final Factory f;
    /**
     * Injected per request by JAX-RS after construction, which is why it cannot be final; used
     * only for the XSRF check.
     */
    @Context
    private HttpServletRequest httpServletRequest;
    private final RelationsAlgorithm relationsAlgorithm;
    private final TraceComponents traceComponents;

    public GraphResource(AddOnConfiguration addOnConfiguration,
                         AddOnPreconditions addOnPreconditions,
                         Factory factory,
                         RelationsAlgorithm relationsAlgorithm,
                         TraceComponents traceComponents) {
        this.addOnConfiguration = addOnConfiguration;
        this.addOnPreconditions = addOnPreconditions;
        this.f = factory;
        this.relationsAlgorithm = relationsAlgorithm;
        this.traceComponents = traceComponents;
    }

    /**
     * Trace from the seed issues with a trace configuration's values.
     */
    @GET
    @Operation(
        summary = "Trace the issues related to seed issues",
        operationId = "getIssueRelationGraph"
    )
    @ApiResponses(value = {
        @ApiResponse(
            responseCode = "200",
            description = "The issues of the trace with their fields, the relations between them, and messages",
            content = @Content(
                mediaType = MediaType.APPLICATION_JSON,
                schema = @Schema(implementation = Map.class)
            )
        ),
        @ApiResponse(
            responseCode = "400",
            description = "A JSON parameter is malformed",
            content = @Content(schema = @Schema(implementation = CodedMessage.class))
        )
    })
    @AnonymousAllowed
    public Response getIssueRelationGraph(
        @Parameter(
            description = TraceConfiguration.DESCRIPTION_RELATIONS_SEED_ISSUE_ARG_KEY,
            required = true
        ) @QueryParam(TraceConfiguration.RELATIONS_SEED_ISSUE_ARG_KEY) @DefaultValue("") String relationsSeedIssuesArg,
        @Parameter(
            description = TraceConfiguration.DESCRIPTION_DIRECTIONS_KEY
        ) @QueryParam(TraceConfiguration.DIRECTIONS_KEY) @DefaultValue("[]") String directions,
        @Parameter(
            description = TraceConfiguration.DESCRIPTION_ISSUE_LINK_TYPES_KEY
        ) @QueryParam(TraceConfiguration.ISSUE_LINK_TYPES_KEY) @DefaultValue("[]") String issueLinkTypes,
        @Parameter(
            description = TraceConfiguration.DESCRIPTION_ARTIFACT_TYPES_KEY
        ) @QueryParam(TraceConfiguration.ARTIFACT_TYPES_KEY) @DefaultValue("[]") String artifactTypes,
        @Parameter(
            description = TraceConfiguration.DESCRIPTION_DISTANCE_KEY
        ) @QueryParam(TraceConfiguration.DISTANCE_KEY) @DefaultValue("") String distance,
        @Parameter(
            description = TraceConfiguration.DESCRIPTION_INCLUDE_SEED_ISSUES_KEY
        ) @QueryParam(TraceConfiguration.INCLUDE_SEED_ISSUES_KEY) @DefaultValue("true") boolean includeSeedIssues,
        @Parameter(
            description = TraceConfiguration.DESCRIPTION_ISSUE_FIELDS_JSON_KEY
        ) @QueryParam(TraceConfiguration.ISSUE_FIELDS_JSON_KEY) @DefaultValue(TraceConfiguration.DEFAULT_ISSUE_FIELDS_JSON) String issueFieldsJson) {
        // Checked before anything else, so a request that fails the check does no parsing or
        // searching.
        Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        // Each value becomes a relatesWith argument, so the JQL function's parsing checks it.
        final List<String> args = new ArrayList<>();
        // The seed-issue argument goes in first and as written; a missing parameter gives an empty
        // string, left for the parser to reject.
        args.add(relationsSeedIssuesArg);
        // Assigned inside the try; the catch returns, so it is definitely set afterwards.
        final IssueAttributeCollector issueAttributeCollector;
        try {
            // Each JSON array becomes one `name in (...)` argument; a malformed or non-array value
            // throws IOException and ends the request with 400.
            addListArg(args, RelationsParameters.DIRECTION_PARAMETER_NAME, directions);
            addListArg(args, RelationsParameters.ISSUE_LINK_TYPE_PARAMETER_NAME, issueLinkTypes);
            addListArg(args, RelationsParameters.ARTIFACT_TYPE_PARAMETER_NAME, artifactTypes);
            // Any IOException from these four steps becomes a 400 with the exception's message,
            // before any search runs.
            issueAttributeCollector = new IssueAttributeCollector(issueFieldsJson);
        } catch (IOException e) {
            return Rest.responseWithMessage(
                Response.Status.BAD_REQUEST,
                VTE27MalformedRequest.message(f.i18nResolverOption, e.getMessage()));
        }
        // An empty distance adds no argument at all; a non-empty one is passed unchecked and left
        // for the parser to validate.
        if (!distance.isEmpty()) {
            args.add(RelationsParameters.DISTANCE_PARAMETER_NAME + " = " + distance);
        }
        // Always added, so the seed-issue choice is set explicitly; the default is "inclusive =
        // true".
        args.add(RelationsParameters.INCLUSIVE_PARAMETER_NAME + " = " + includeSeedIssues);

        // With @AnonymousAllowed, this can be an anonymous request, and the same user value flows
        // into building, permission checks and the reply.
        final ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser();
        // Seeds the message set with precondition errors and warnings; any error among them makes
        // trace return empty results straight away.
        final MessageSet messages = addOnPreconditions.getViolationsOfTypes(
            f.newHtmlMessageReportingAdapter(), MessageType.ERROR, MessageType.WARNING);
        final RelationsResults results = trace(args, messages, user);
        final Map<String, Map<String, Object>> issues = new LinkedHashMap<>();
        // Results iterate in the order the walk found them, and the LinkedHashMap keeps that order
        // for the reply.
        for (Long id : results.getIssues()) {
            final Issue issue = f.jqlIssueSupport.getIssue(id);
            issues.put(issue.getKey(), issueAttributeCollector.collect(issue));
        }
        // The reply combines the fields JSON, all messages, the followed relations and the
        // per-issue fields.
        return Rest.responseWithJSONEntity(
            Response.Status.OK,
            traceComponents.issueRelationGraphDescription(
                issueFieldsJson, messages, results.getRelations(), issues, issueAttributeCollector, user).toJavaMap());
    }

    /**
     * "name in (a, b)" for a JSON array of values; an empty array leaves every value in effect.
     */
    private static void addListArg(List<String> args, String name, String jsonArray) throws IOException {
        // The default "[]" reads as an empty list, so no argument is added; for example
        // `["a","b"]` reads as [a, b].
        final List<String> values = OBJECT_MAPPER.readValue(jsonArray, new TypeReference<List<String>>() {});
        if (!values.isEmpty()) {
            // Values are joined unquoted, so `["a","b"]` gives `name in (a, b)`, and a value
            // containing a comma or space reaches the parser as written.
            args.add(name + " in (" + String.join(", ", values) + ")");
        }
    }

    /**
     * As the JQL function's search: any error, a precondition's included, stops before the
     * parameters are built, and again before the walk, which runs within the add-on's issue-count
     * soft maximum and graph-traversal time limit.
     */
    private RelationsResults trace(List<String> args, MessageSet messages, ApplicationUser user) {
        // Parsing, building and the walk all append to this same set through the Option.
        final Option<MessageSet> messageSetOption = Option.of(messages);
        // Errors are checked at three points: before parsing (preconditions), after parsing and
        // after building, each returning the shared empty results.
        if (messages.hasMessagesOfTypes(MessageType.ERROR)) {
            return RelationsResults.EMPTY_RESULTS;
        }
        final RelationsParameters.Builder builder = new RelationsParameters.Builder();
        for (String arg : args) {
            // Every argument is parsed on its own into one shared builder; the resource path
            // stands in as the function name in error messages.
            AbstractRelationsFunction.parseArg(arg, builder, messageSetOption, Static.GRAPH_REST_RESOURCE_PATH, f.i18nResolverOption);
        }
        if (messages.hasMessagesOfTypes(MessageType.ERROR)) {
            return RelationsResults.EMPTY_RESULTS;
        }
        final RelationsParameters parameters = builder.build(messageSetOption, user, f, Static.GRAPH_REST_RESOURCE_PATH);
        if (messages.hasMessagesOfTypes(MessageType.ERROR)) {
            return RelationsResults.EMPTY_RESULTS;
        }
        // overrideSecurity is false, so issues the user may not browse are left out and noted; the
        // soft maximum and time limit come from the add-on configuration.
        final RelationsResults results = relationsAlgorithm.execute(
            parameters, user, f.i18nResolver, false,
            Option.of(addOnConfiguration.getIssueCountSoftMaximum()),
            Option.of(addOnConfiguration.getGraphTraversalTimeLimit()),
            messageSetOption);
        // Applies the JQL function's warning step to the results' notes, adding to the same
        // message set that goes into the reply.
        AbstractRelationsFunction.compileWarningMessages(messageSetOption, results, f.i18nResolverOption);
        return results;
    }
}
