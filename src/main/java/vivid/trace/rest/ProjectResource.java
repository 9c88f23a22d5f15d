/*
 * Serves read, update and delete of one project's trace configuration, with the project addressed
 * by numeric ID or by key. Each handler first validates the XSRF token. It then resolves the
 * project and checks a project permission through projectPermissionViolationResponse, which yields
 * either an error Response or the Project: browse is needed for reading and administer for
 * changes. Successful calls end in currentProjectConfiguration, which wraps the project in a
 * MyContext and has the static PROVIDERS registry build the JSON map for the requested keys. Each
 * Provider in that registry writes exactly one key.
 */
package vivid.trace.rest;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.vavr.control.Either;
import io.vavr.control.Option;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import vivid.lib.messages.VTE20UnknownObject;
import vivid.lib.rest.Rest;
import vivid.trace.accesscontrols.TraceVisibilityAccessControl;
import vivid.trace.components.AddOnConfiguration;
import vivid.trace.components.Factory;
import vivid.trace.components.ProjectConfigurations;
import vivid.trace.components.Providers;
import vivid.trace.components.TraceComponents;
import vivid.trace.jira.servlets.ValidateXsrfToken;

/**
 * REST resource for project information.
 */
@Path("project")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Tag(name = "project", description = "Trace configurations of projects")
public class ProjectResource {
    /**
     * Add-on-wide settings; providers read it through MyContext.env to report the default that a
     * project may override.
     */
    private final AddOnConfiguration addOnConfiguration;
    /**
     * Gives access to the Jira managers and i18n resolver used for lookups, permission checks and
     * messages.
     */
    private final Factory f;
    /**
     * Injected per request by JAX-RS rather than through the constructor, which is why it is not
     * final; every handler passes it to the XSRF check.
     */
    @Context
    private HttpServletRequest httpServletRequest;
    /**
     * Per-project settings store, read by providers and written by the PUT and DELETE handlers.
     */
    private final ProjectConfigurations projectConfigurations;
    /**
     * Source of the add-on and project trace-visibility principals, read by the "trace-visibility"
     * provider and written by PUT.
     */
    private final TraceVisibilityAccessControl traceVisibilityAccessControl;
    private final TraceComponents traceComponents;

    public ProjectResource(AddOnConfiguration addOnConfiguration,
                           Factory factory,
                           ProjectConfigurations projectConfigurations,
                           TraceVisibilityAccessControl traceVisibilityAccessControl,
                           TraceComponents traceComponents) {
        this.addOnConfiguration = addOnConfiguration;
        this.f = factory;
        this.projectConfigurations = projectConfigurations;
        this.traceVisibilityAccessControl = traceVisibilityAccessControl;
        this.traceComponents = traceComponents;
    }

    /**
     * Bundles the per-request inputs that the static providers need: the resolved project plus
     * this resource instance, through which providers reach the injected components.
     */
    private static class MyContext {
        final AddOnConfiguration addOnConfiguration;
        final Project project;
        final ProjectResource env;

        private MyContext(AddOnConfiguration addOnConfiguration,
                          Project project,
                          ProjectResource env) {
            this.addOnConfiguration = addOnConfiguration;
            this.project = project;
            this.env = env;
        }
    }

    /**
     * Tries the raw value as a numeric ID first, then as a key. For example "10000" parses, so
     * getProjectObj(10000) is tried, and if that finds nothing the key lookup for "10000" still
     * runs. "ABC" throws NumberFormatException, which is swallowed so that only the key lookup
     * happens. If neither lookup finds a project, the result is a Left holding a 404 with the
     * unknown-object message.
     */
    private static Either<Response, Project> projectByIdOrKey(String rawValue, Factory f) {
        Project project = null;
        try {
            Long projectId = Long.valueOf(rawValue);
            project = f.projectManager.getProjectObj(projectId);
        } catch (NumberFormatException e) {
            // ignore
        }
        // Reached both when the value was not a number and when no project has that numeric ID.
        if (project == null) {
            project = f.projectManager.getProjectObjByKey(rawValue);
        }
        return project != null ? Either.right(project)
            : Either.left(Rest.responseWithMessage(
            Response.Status.NOT_FOUND,
            VTE20UnknownObject.message(Option.of(f.i18nResolver),
                "vivid.trace.phrase.project-key", rawValue)));
    }

    /**
     * Validates that the current user has a given permission on the given project. Yields a valid Project on success,
     * or an error response on failure.
     */
    private Either<Response, Project> projectPermissionViolationResponse(String projectIdOrKey,
                                                                        ProjectPermissionKey projectPermissionKey) {
        // A failed lookup is returned unchanged as a Left, so a 404 takes precedence and the
        // permission check only runs for an existing project.
        Either<Response, Project> project = projectByIdOrKey(projectIdOrKey, f);
        // Do nothing if the requested project is not found. Return a 404 to the caller.
        if (project.isRight()) {
            // Validate that the user has the requested permission on the requested project.
            if (!f.permissionManager.hasPermission(projectPermissionKey, project.get(),
                f.jiraAuthenticationContext.getLoggedInUser())) {
                // Denied users get a 403, but the body carries the same unknown-object message and
                // the raw ID-or-key as the 404 case.
                return Either.left(Rest.responseWithMessage(Response.Status.FORBIDDEN,
                    VTE20UnknownObject.message(
                        Option.of(f.i18nResolver),
                        "vivid.trace.phrase.project-key", projectIdOrKey)));
            }
        }
        // Either the resolved Project (Right) or the 404 Left from the lookup.
        return project;
    }

    /**
     * Shared final step of all three handlers; the keys decide which providers in PROVIDERS
     * contribute entries to the returned JSON map.
     */
    private Response currentProjectConfiguration(Project project, List<String> keys) {
        MyContext context = new MyContext(addOnConfiguration, project, this);
        Map<String, ?> configuration = PROVIDERS.fulfill(keys, context);
        return Rest.responseWithJSONEntity(Response.Status.OK, configuration);
    }

    /**
     * Project-independent: ignores context.project and reports the global artifact type map.
     */
    private static final Providers.Provider<MyContext> ARTIFACT_TYPE_MAP
        = new Providers.Provider<MyContext>() {
        @Override
        public String getKey() {
            return "artifactTypeMap";
        }

        @Override
        public void provideData(MyContext context, Map<String, Object> accumulator) {
            accumulator.put(getKey(), context.env.traceComponents.artifactTypeMap());
        }
    };

    /**
     * Scoped to the current project, unlike ARTIFACT_TYPE_MAP.
     */
    private static final Providers.Provider<MyContext> ARTIFACT_TYPES
        = new Providers.Provider<MyContext>() {
        @Override
        public String getKey() {
            return "artifactTypes";
        }

        @Override
        public void provideData(MyContext context, Map<String, Object> accumulator) {
            accumulator.put(getKey(), context.env.traceComponents.artifactTypes(Option.of(context.project)));
        }
    };

    /**
     * Reports whether the logged-in user holds the global Jira administer permission, independent
     * of the project.
     */
    private static final Providers.Provider<MyContext> IS_USER_JIRA_ADMIN
        = new Providers.Provider<MyContext>() {
        @Override
        public String getKey() {
            return "isUserJiraAdmin";
        }

        @Override
        public void provideData(MyContext context, Map<String, Object> accumulator) {
            accumulator.put(getKey(), context.env.f.globalPermissionManager.hasPermission(
                GlobalPermissionKey.ADMINISTER,
                context.env.f.jiraAuthenticationContext.getLoggedInUser()));
        }
    };

    /**
     * Reports both levels of the display-format setting so the client can tell a project override
     * from the add-on default.
     */
    private static final Providers.Provider<MyContext> ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT
        = new Providers.Provider<MyContext>() {
        @Override
        public String getKey() {
            return "issue-context-trace-display-format";
        }

        @Override
        public void provideData(MyContext context, Map<String, Object> accumulator) {
            String addonValue = context.env.addOnConfiguration.getIssueContextTraceDisplayFormat();
            Option<String> projectValue = context.env.projectConfigurations
                .getIssueContextTraceDisplayFormat(context.project);
            // "addon" is always present; "project" appears only when the project has its own
            // value, e.g. {"addon": x} versus {"addon": x, "project": y}.
            java.util.HashMap<String, String> res = new java.util.HashMap<>();
            res.put("addon", addonValue);
            if (projectValue.isDefined()) {
                res.put("project", projectValue.get());
            }
            // Wrapped unmodifiable before being handed to the JSON response.
            accumulator.put(getKey(), Collections.unmodifiableMap(res));
        }
    };

    /**
     * Depends on the logged-in user rather than the project.
     */
    private static final Providers.Provider<MyContext> ISSUE_FIELD_MAP
        = new Providers.Provider<MyContext>() {
        @Override
        public String getKey() {
            return "issueFieldMap";
        }

        @Override
        public void provideData(MyContext context, Map<String, Object> accumulator) {
            accumulator.put(getKey(), context.env.traceComponents
                .issueFieldsMap(context.env.f.jiraAuthenticationContext.getLoggedInUser()));
        }
    };

    /**
     * The raw per-project JSON string, the same value that PUT writes under this key.
     */
    private static final Providers.Provider<MyContext> ISSUE_FIELDS_JSON
        = new Providers.Provider<MyContext>() {
        @Override
        public String getKey() {
            return "issueFieldsJson";
        }

        @Override
        public void provideData(MyContext context, Map<String, Object> accumulator) {
            accumulator.put(getKey(), context.env.projectConfigurations.getIssueFieldsJson(context.project));
        }
    };

    /**
     * Project-independent counterpart of ISSUE_LINK_TYPES.
     */
    private static final Providers.Provider<MyContext> ISSUE_LINK_TYPE_MAP
        = new Providers.Provider<MyContext>() {
        @Override
        public String getKey() {
            return "issueLinkTypeMap";
        }

        @Override
        public void provideData(MyContext context, Map<String, Object> accumulator) {
            accumulator.put(getKey(), context.env.traceComponents.issueLinkTypeMap());
        }
    };

    /**
     * Scoped to the current project.
     */
    private static final Providers.Provider<MyContext> ISSUE_LINK_TYPES
        = new Providers.Provider<MyContext>() {
        @Override
        public String getKey() {
            return "issueLinkTypes";
        }

        @Override
        public void provideData(MyContext context, Map<String, Object> accumulator) {
            accumulator.put(getKey(), context.env.traceComponents.issueLinkTypes(Option.of(context.project)));
        }
    };

    /**
     * Same "addon"/"project" shape as the display-format provider; both levels are requested with
     * the NAME optional field.
     */
    private static final Providers.Provider<MyContext> PROJECT_CONTEXTUAL_TRACE_VISIBILITY
        = new Providers.Provider<MyContext>() {
        @Override
        public String getKey() {
            return "trace-visibility";
        }

        @Override
        public void provideData(MyContext context, Map<String, Object> accumulator) {
            Collection<Map<String, String>> addonValue = context.env.traceVisibilityAccessControl
                .getForAddOn(TraceVisibilityAccessControl.OptionalFields.NAME);
            Option<Collection<Map<String, String>>> projectValue = context.env.traceVisibilityAccessControl
                .getForProject(context.project, TraceVisibilityAccessControl.OptionalFields.NAME);
            // "project" is added only when the project has its own visibility list, so its absence
            // means the add-on list applies.
            java.util.HashMap<String, Object> res = new java.util.HashMap<>();
            res.put("addon", addonValue);
            if (projectValue.isDefined()) {
                res.put("project", projectValue.get());
            }
            accumulator.put(getKey(), Collections.unmodifiableMap(res));
        }
    };

    /**
     * Registry consulted by currentProjectConfiguration; a requested key is served only if a
     * provider here returns it from getKey, so a new provider has to be added to this list to be
     * reachable.
     */
    private static final Providers<MyContext> PROVIDERS = new Providers<>(Arrays.asList(
        ARTIFACT_TYPE_MAP, ARTIFACT_TYPES,
        IS_USER_JIRA_ADMIN,
        ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT, ISSUE_FIELD_MAP, ISSUE_FIELDS_JSON, ISSUE_LINK_TYPE_MAP, ISSUE_LINK_TYPES,
        PROJECT_CONTEXTUAL_TRACE_VISIBILITY
    ));

    /**
     * toString lowercases the constant name, giving "issuetabpanel" and "webpanel".
     */
    enum IssueContextTraceDisplayFormat {
        ISSUETABPANEL, WEBPANEL;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    /**
     * toString lowercases and turns underscores into hyphens, so PROJECT_ROLE prints as
     * "project-role".
     */
    enum ACPrincipalEnum {
        GROUP, PROJECT_ROLE, SYSTEM, USER;

        @Override
        public String toString() {
            return name().toLowerCase().replace('_', '-');
        }
    }

    /**
     * One trace-visibility entry as described in the request-body schema: a principal type plus
     * its identifier.
     */
    static class Principal {
        ACPrincipalEnum type;
        String id;

        public ACPrincipalEnum getType() {
            return type;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Referenced by the PUT request-body schema; the handler itself parses the body as a plain map
     * rather than into this class.
     */
    @Schema(description = "The trace configuration of a project")
    public static class ProjectConfiguration {
        @Schema(name = "issue-context-trace-display-format")
        IssueContextTraceDisplayFormat issueContextTraceDisplayFormat;
        @Schema(name = "trace-visibility")
        List<Principal> traceVisibility;

        public IssueContextTraceDisplayFormat getIssueContextTraceDisplayFormat() {
            return issueContextTraceDisplayFormat;
        }

        public List<Principal> getTraceVisibility() {
            return traceVisibility;
        }
    }

    /**
     * Obtain key-values from a project's trace configuration.
     */
    @Path("{project}")
    @GET
    @Operation(
        summary = "Get specific values from a trace configuration for a specific project",
        operationId = "getProjectConfiguration"
    )
    @ApiResponses(value = {
        @ApiResponse(
            responseCode = "200",
            description = "Trace configuration for the specified project",
            content = @Content(
                mediaType = MediaType.APPLICATION_JSON,
                schema = @Schema(type = "string")
            )
        ),
        @ApiResponse(
            responseCode = "403",
            description = "Refusing access to requested resource, perhaps due to insufficient privilege (Caller is assumed to know that the resource might exist)"
        ),
        @ApiResponse(
            responseCode = "404",
            description = "Requested resource was not found"
        )
    })
    @SecurityRequirement(name = "jira-browse-project")
    @AnonymousAllowed
    public Response getProjectConfiguration(
        @Parameter(
            description = "Jira project ID or key",
            required = true
        ) @PathParam("project") String projectIdOrKey,
        @Parameter(
            description = "Obtains values corresponding to these keys from a project's configuration"
        ) @QueryParam("key") List<String> keys) {
        // The token is checked before any project lookup, so a rejected request gets the XSRF
        // response without a project being resolved.
        Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }
        Either<Response, Project> project =
            this.projectPermissionViolationResponse(projectIdOrKey, ProjectPermissions.BROWSE_PROJECTS);
        // Unknown project gives 404, missing browse permission gives 403; otherwise only the
        // providers named by the repeated "key" query parameters contribute.
        return project.isRight() ? currentProjectConfiguration(project.get(), keys) : project.getLeft();
    }

    /**
     * Update key-values in a project's trace configuration.
     */
    @Path("{project}")
    @PUT
    @Operation(
        summary = "Set the entire trace configuration for a specific project",
        operationId = "setProjectConfiguration"
    )
    @ApiResponses(value = {
        @ApiResponse(
            responseCode = "200",
            description = "The updated trace configuration for the specified keys in the project",
            content = @Content(
                mediaType = MediaType.APPLICATION_JSON,
                schema = @Schema(type = "string")
            )
        ),
        @ApiResponse(
            responseCode = "403",
            description = "Refusing access to requested resource, perhaps due to insufficient privilege (Caller is assumed to know that the resource might exist)"
        ),
        @ApiResponse(
            responseCode = "404",
            description = "Requested resource was not found"
        )
    })
    @SecurityRequirement(name = "jira-administer-project")
    @AnonymousAllowed
    public Response setProjectConfiguration(
        @Parameter(
            description = "Jira project ID or key",
            required = true
        ) @PathParam("project") String projectIdOrKey,
        @RequestBody(
            description = "Changed portions of the project trace configuration",
            required = true,
            content = @Content(schema = @Schema(implementation = ProjectConfiguration.class))
        ) String deltaStr
    ) throws IOException {
        // Same XSRF gate as the GET handler.
        Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }
        // Changing settings requires project administration rather than browse.
        Either<Response, Project> project =
            this.projectPermissionViolationResponse(projectIdOrKey, ProjectPermissions.ADMINISTER_PROJECTS);
        // Stops before the body is parsed, so a 404 or 403 is returned even for a malformed body.
        if (project.isLeft()) {
            return project.getLeft();
        }
        // Parse the request object:
        @SuppressWarnings("unchecked")
        Map<String, Object> delta = (Map<String, Object>) new ObjectMapper().readValue(
            deltaStr != null ? deltaStr : "{}",
            new TypeReference<Map<String, Object>>() {
            }
        );
        // Update supported settings in the object:
        if (delta.containsKey("artifactTypes")) {
            // Jackson maps a JSON array to a List, so the body is expected to hold an array of
            // strings here, e.g. {"artifactTypes":["a","b"]}.
            projectConfigurations.setEnabledArtifactTypes(
                project.get(),
                (Collection<String>) delta.get("artifactTypes")
            );
        }
        // Expects a JSON string value.
        if (delta.containsKey("issue-context-trace-display-format")) {
            projectConfigurations.setIssueContextTraceDisplayFormat(
                project.get(),
                (String) delta.get("issue-context-trace-display-format")
            );
        }
        // Expects an array of strings, like artifactTypes.
        if (delta.containsKey("issueLinkTypes")) {
            projectConfigurations.setEnabledIssueLinkTypes(
                project.get(),
                (Collection<String>) delta.get("issueLinkTypes")
            );
        }
        // Expects a string that is stored as given.
        if (delta.containsKey("issueFieldsJson")) {
            projectConfigurations.setIssueFieldsJson(
                project.get(),
                (String) delta.get("issueFieldsJson")
            );
        }
        // Expects an array of objects whose values are strings, which Jackson yields as a list of
        // maps.
        if (delta.containsKey("trace-visibility")) {
            traceVisibilityAccessControl.setForProject(
                project.get(),
                (Collection<Map<String, String>>) delta.get("trace-visibility")
            );
        }
        // Echoes values for exactly the keys that appeared in the body, unrecognised ones
        // included. A null body was parsed as "{}", so nothing is updated and the key list is
        // empty.
        return currentProjectConfiguration(project.get(), new ArrayList<>(delta.keySet()));
    }

    /**
     * Accepts any content type because the keys come from the query string, not a body.
     */
    @Path("{project}")
    @DELETE
    @Consumes(MediaType.WILDCARD)
    @Operation(
        summary = "Deletes specified settings keys in a project",
        operationId = "deleteProjectConfiguration"
    )
    @ApiResponses(value = {
        @ApiResponse(
            responseCode = "200",
            description = "The updated trace configuration for the specified keys in the project",
            content = @Content(
                mediaType = MediaType.APPLICATION_JSON,
                schema = @Schema(type = "string")
            )
        ),
        @ApiResponse(
            responseCode = "403",
            description = "Refusing access to requested resource, perhaps due to insufficient privilege (Caller is assumed to know that the resource might exist)"
        ),
        @ApiResponse(
            responseCode = "404",
            description = "Requested resource was not found"
        )
    })
    @SecurityRequirement(name = "jira-administer-project")
    @AnonymousAllowed
    public Response deleteProjectConfiguration(
        @Parameter(
            description = "Jira project ID or key",
            required = true
        ) @PathParam("project") String projectIdOrKey,
        @Parameter(
            description = "Project configuration keys to delete"
        ) @QueryParam("key") List<String> keys
    ) {
        // Same XSRF gate as the other handlers.
        Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }
        // Deleting settings needs the same administer permission as updating them.
        Either<Response, Project> project =
            this.projectPermissionViolationResponse(projectIdOrKey, ProjectPermissions.ADMINISTER_PROJECTS);
        if (project.isLeft()) {
            return project.getLeft();
        }
        // The query keys are passed on unchanged to the settings store.
        projectConfigurations.delete(project.get(), keys);
        // Reports the values for the same keys as they read after the deletion.
        return currentProjectConfiguration(project.get(), keys);
    }
}
