/*
 * Exposes saved trace configurations over JSON REST: listing, creating, reading, updating and
 * deleting them, plus reading and clearing the caller's most-recently-used list. Every endpoint
 * first runs the XSRF check and returns its rejection response if one is produced. Endpoints that
 * address a configuration by ID resolve it through produceTraceConfigurationAOOrVTE20, which turns
 * an unparsable ID or a failed lookup into an error response. Update and delete then gate each
 * change on the caller's effective access, unless the caller is a Jira administrator. Reading or
 * updating a configuration records it in the caller's MRU list, which getTraceConfigurationMRUS
 * later reads back.
 */
package vivid.trace.rest;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.vavr.control.Either;
import io.vavr.control.Option;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import lombok.val;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import vivid.lib.Primitives;
import vivid.lib.ResponseAdapter;
import vivid.lib.jira.Jira;
import vivid.lib.messages.Message;
import vivid.lib.messages.VTE20UnknownObject;
import vivid.lib.messages.VTE33AccessDenied;
import vivid.lib.rest.Rest;
import vivid.lib.rest.RestResponseAdapter;
import vivid.polypara.annotation.Constant;
import vivid.trace.accesscontrols.TraceConfigurationAccessControl;
import vivid.trace.ao.MRUAO;
import vivid.trace.ao.TraceConfigurationAO;
import vivid.trace.components.Factory;
import vivid.trace.components.Favorites;
import vivid.trace.components.TraceConfigurationMRU;
import vivid.trace.datatypes.TraceConfigurations;
import vivid.trace.jira.servlets.ValidateXsrfToken;

@Path("trace")
@io.swagger.v3.oas.annotations.tags.Tag(name = "trace", description = "Saved trace configurations")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class TraceConfigurationResource {

    // Shared by both MRU endpoints, so GET and DELETE on trace/mru address the same subpath; as a
    // literal segment it is matched by these methods ahead of the {id} template methods.
    @Constant
    private static final String MRU_PATH_SEGMENT = "mru";

    // Supplies the authentication context, the global permission manager and the i18n resolver
    // used across the endpoints.
    private final Factory f;
    private final Favorites favorites;
    // Injected by the JAX-RS runtime and read only for the XSRF check at the start of each
    // endpoint.
    @Context
    private HttpServletRequest httpServletRequest;
    private final TraceConfigurationAccessControl traceConfigurationAccessControl;
    private final TraceConfigurations traceConfigurations;
    private final TraceConfigurationMRU traceConfigurationMRU;

    public TraceConfigurationResource(Factory factory, Favorites favorites,
                                      TraceConfigurationAccessControl traceConfigurationAccessControl,
                                      TraceConfigurations traceConfigurations,
                                      TraceConfigurationMRU traceConfigurationMRU) {
        f = factory;
        this.favorites = favorites;
        this.traceConfigurationAccessControl = traceConfigurationAccessControl;
        this.traceConfigurations = traceConfigurations;
        this.traceConfigurationMRU = traceConfigurationMRU;
    }

    @GET
    @Operation(summary = "List of all saved traces accessible to the currently authenticated user.",
               operationId = "getTraceConfigurations")
    @ApiResponse(responseCode = "200", description = "Request succeeded: Replying with data")
    @AnonymousAllowed
    public Response getTraceConfigurations(
            @Parameter(description = "Obtains values corresponding to these keys from the trace configuration, " +
                                     "or all keys when unspecified")
            @QueryParam("key") List<String> keys,
            @Parameter(description = "Return all trace configurations, for Jira administrators")
            @DefaultValue("false") @QueryParam("all") boolean allTraceConfigurations,
            @Parameter(description = "Return only those trace configurations that are favorited by the caller")
            @DefaultValue("false") @QueryParam("favorite") boolean favoriteOnly) {
        // A defined value is the rejection response for a failed XSRF check; returning it before
        // any lookup keeps the rest of the handler from running, and every endpoint below starts
        // with the same gate.
        val invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        // May be null for anonymous callers, whom this endpoint admits through @AnonymousAllowed;
        // the visibility query receives that user as is.
        val user = f.jiraAuthenticationContext.getLoggedInUser();
        java.util.Collection<TraceConfigurationAO> entities;
        // The all flag only takes effect for Jira administrators; for anyone else it is ignored
        // rather than refused, so a non-admin asking for all=true gets the same list as all=false.
        if (allTraceConfigurations && Jira.hasJiraAdministratorsPermission(f.globalPermissionManager, user)) {
            entities = traceConfigurations.listAllTraceConfigurations();
        } else {
            entities = traceConfigurations.listVisibleTraceConfigurations(user);
        }

        // Keyed by configuration ID, so the JSON object maps each ID to that configuration's
        // values for the requested keys.
        Map<Integer, Map<String, Object>> res = new HashMap<>(entities.size());
        for (TraceConfigurationAO entity : entities) {
            // With favoriteOnly false every entity is kept; with it true, only those the user has
            // favorited, checked one entity at a time.
            val add = !favoriteOnly || favorites.isTraceConfigurationFavorited(entity.getID(), user);
            if (add) {
                res.put(entity.getID(), traceConfigurations.getAsMap(user, entity, keys));
            }
        }

        // Wrapped under a single trace-configurations key, e.g. one visible configuration with ID
        // 7 appears as the entry for 7 inside that object.
        return Rest.responseWithJSONEntity(Response.Status.OK, Collections.singletonMap("trace-configurations", res));
    }

    // A key query value that makes the update response use an empty key set instead of the
    // computed one; see responseKeys.
    public final static String ALL_KEY = "all";

    @POST
    @Operation(summary = "Save a new trace configuration",
               description = "The supplied trace configuration is always saved with a new ID. Names may overlap.",
               operationId = "createTraceConfiguration")
    @ApiResponse(responseCode = "200", description = "Returns the ID of the new saved trace configuration")
    
    public Response createTraceConfiguration(
            @io.swagger.v3.oas.annotations.parameters.RequestBody(
                description = "New trace configuration",
                required = true,
                content = @Content(schema = @Schema(type = "string", format = "Trace configuration")))
            String json
    ) throws IOException {
        val invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser();

        // The body is read as a flat map of strings; only configuration and name are used, and an
        // absent one reaches createTraceConfiguration as null. Malformed JSON makes readValue
        // throw IOException out of the handler.
        Map<String, String> configuration = new ObjectMapper().readValue(json, new TypeReference<Map<String, String>>() {});
        // Creates a new entity for the given user even when the name matches an existing one.
        TraceConfigurationAO entity = traceConfigurations.createTraceConfiguration(
                configuration.get("configuration"), configuration.get("name"), user);

        // An empty key list is passed, the same form used when no key query parameter is given.
        Map<String, Object> res = traceConfigurations.getAsMap(user, entity, Collections.emptyList());

        return Rest.responseWithJSONEntity(Response.Status.OK, res);
    }

    @Path("{id}")
    @GET
    @Operation(summary = "Retrieve a trace configuration by ID",
            description =
                    "Retrieve a trace configuration by its ID. " +
                    "Configurable as either JSON or standalone HTML.",
               operationId = "getTraceConfiguration")
    @ApiResponses({
        @ApiResponse(responseCode = "200", description = "Trace configuration, in either JSON or as standalone HTML"),
        @ApiResponse(
            responseCode = "400",
            description =
                    "Request could not be interpreted, contained invalid or unusable data, " +
                    "or product license is invalid, or some other condition"
        ),
        @ApiResponse(responseCode = "404", description = "Requested resource was not found")
    })
    @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_HTML })
    public Response getTraceConfiguration(
            @Parameter(description = "ID of the trace configuration", required = true,
                       schema = @Schema(type = "string", format = "integer"))
            @PathParam("id") String traceConfigurationId,
            @Parameter(description = "Obtains values corresponding to these keys from the trace configuration, " +
                                     "or all keys when unspecified")
            @QueryParam("key") List<String> keys) {
        val invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        // An unparsable ID becomes the adapter's error response and an unknown ID a 404; either
        // Left is returned unchanged.
        val traceConfigurationAOOrVTE20Response = produceTraceConfigurationAOOrVTE20(
            RestResponseAdapter.INSTANCE, traceConfigurationId, traceConfigurations, f);
        if (traceConfigurationAOOrVTE20Response.isLeft()) {
            return traceConfigurationAOOrVTE20Response.getLeft();
        }
        val traceConfigurationAO = traceConfigurationAOOrVTE20Response.get();

        ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser();
        // Viewing by ID counts as a use, so the caller's MRU record for this configuration is
        // updated or inserted before the data is rendered.
        this.traceConfigurationMRU.updateOrInsert(traceConfigurationAO.getID(), user);

        return this.traceConfigurationAsJSONResponse(traceConfigurationAO, keys);
    }

    // Reads the logged-in user again rather than taking one as a parameter, so key values are
    // resolved for whoever the authentication context holds.
    private Response traceConfigurationAsJSONResponse(TraceConfigurationAO traceConfigurationAO,
                                                      Collection<String> keys) {
        ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser();
        Map<String, Object> traceConfigurationData =
            traceConfigurations.getAsMap(user, traceConfigurationAO, keys);
        return Rest.responseWithJSONEntity(Response.Status.OK, traceConfigurationData);
    }

    // Combines the keys present in the update body with those asked for in the query. Example:
    // body keys {name, favorite} and key=acl give {name, favorite, acl}; key=all anywhere in the
    // query gives an empty set, overriding both inputs, which getAsMap receives just as it would
    // an unspecified key list.
    private static java.util.Set<String> responseKeys(Collection<String> specifiedKeys, Collection<String> requestedKeys) {
        if (requestedKeys.contains(ALL_KEY)) {
            return Collections.emptySet();
        }
        java.util.Set<String> keys = new HashSet<>(specifiedKeys);
        if (!requestedKeys.isEmpty()) {
            keys.addAll(requestedKeys);
        }
        return keys;
    }

    // Only read through its getters and used as the element type of TraceConfiguration.acl, which
    // describes the PUT body in the OpenAPI schema; setTraceConfiguration itself reads the ACL as
    // plain string maps.
    public static class ACE {

        ProjectResource.ACPrincipalEnum type;
        String id;
        TraceConfigurationAccessControl.TraceConfigurationAccess aspect;

        public ProjectResource.ACPrincipalEnum getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public TraceConfigurationAccessControl.TraceConfigurationAccess getAspect() {
            return aspect;
        }
    }

    // Describes the update body for the OpenAPI schema; setTraceConfiguration parses the body into
    // an untyped map, not into this class.
    @Schema(description = "Trace configuration")
    public static class TraceConfiguration {

        List<ACE> acl;
        boolean favorite;
        String name;

        public List<ACE> getAcl() {
            return acl;
        }

        public boolean getFavorite() {
            return favorite;
        }

        public String getName() {
            return name;
        }
    }

    @Path("{id}")
    @PUT
    @Operation(summary = "Update an existing trace configuration",
               operationId = "setTraceConfiguration")
    @ApiResponses({
        @ApiResponse(
            responseCode = "200",
            description = "The updated trace configuration for the specified keys",
            content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(type = "string"))),
        @ApiResponse(responseCode = "404", description = "Requested resource was not found")
    })
    
    public Response setTraceConfiguration(
            @Parameter(description = "Trace configuration ID", required = true,
                       schema = @Schema(type = "string", format = "integer"))
            @PathParam("id") String entityId,
            @io.swagger.v3.oas.annotations.parameters.RequestBody(
                description = "Trace configuration JSON", required = true,
                content = @Content(schema = @Schema(implementation = TraceConfiguration.class)))
            String json,
            @Parameter(description = "Response includes values of those keys used in the request plus these keys")
            @QueryParam("key") List<String> keys) throws IOException {
        val invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        val traceConfigurationAOOrResponse = produceTraceConfigurationAOOrVTE20(
            RestResponseAdapter.INSTANCE, entityId, traceConfigurations, f);
        if (traceConfigurationAOOrResponse.isLeft()) {
            return traceConfigurationAOOrResponse.getLeft();
        }
        val entity = traceConfigurationAOOrResponse.get();

        // A null body is treated as {}, which changes no field: the call then only records the MRU
        // use and returns the configuration with the requested keys.
        Map<String, Object> delta = new ObjectMapper().readValue(
                json != null ? json : "{}", new TypeReference<Map<String, Object>>() {});
        val user = f.jiraAuthenticationContext.getLoggedInUser();
        // Computed once and reused for each per-field check below.
        Option<TraceConfigurationAccessControl.TraceConfigurationAccess> effectiveAccess =
                traceConfigurationAccessControl.effectiveAccess(entity.getID(), user);
        // Administrators skip every per-field access check; the null test keeps anonymous callers
        // out of the permission lookup.
        boolean administratorOverride =
                user != null && Jira.hasJiraAdministratorsPermission(f.globalPermissionManager, user);
        // Changing the configuration text needs EDITOR, while name and ACL below need OWNER; each
        // check returns its 403 before that field is touched.
        if (delta.containsKey("configuration")) {
            if (!administratorOverride) {
                val accessDeniedResponse =
                        renderVTE33ResponseIfInsufficientAccess(
                                effectiveAccess,
                                TraceConfigurationAccessControl.TraceConfigurationAccess.EDITOR,
                                entityId);
                if (accessDeniedResponse.isDefined()) {
                    return accessDeniedResponse.get();
                }
            }
            // The value is cast to String, so the body must carry it as a JSON string.
            entity.setConfiguration((String) delta.get("configuration"));
        }
        if (delta.containsKey("name")) {
            if (!administratorOverride) {
                val accessDeniedResponse =
                        renderVTE33ResponseIfInsufficientAccess(
                                effectiveAccess,
                                TraceConfigurationAccessControl.TraceConfigurationAccess.OWNER,
                                entityId);
                if (accessDeniedResponse.isDefined()) {
                    return accessDeniedResponse.get();
                }
            }
            entity.setName((String) delta.get("name"));
        }
        if (delta.containsKey("acl")) {
            if (!administratorOverride) {
                val accessDeniedResponse =
                        renderVTE33ResponseIfInsufficientAccess(
                                effectiveAccess,
                                TraceConfigurationAccessControl.TraceConfigurationAccess.OWNER,
                                entityId);
                if (accessDeniedResponse.isDefined()) {
                    return accessDeniedResponse.get();
                }
            }
            // The ACL arrives as a list of JSON objects, read here as string maps; setAcl returns
            // a message when it rejects them, which becomes a 400 response.
            java.util.Collection<Map<String, String>> acl = (java.util.Collection<Map<String, String>>) delta.get("acl");
            Option<Message> result = traceConfigurations.setAcl(entityId, acl);
            if (result.isDefined()) {
                return Rest.responseWithMessage(Response.Status.BAD_REQUEST, result.get());
            }
        }
        // The save runs once, no matter how many of the two fields changed, and only after the
        // ACL change passed, so a denied or rejected ACL change leaves nothing saved.
        if (delta.containsKey("configuration") ||
            delta.containsKey("name")) {
            traceConfigurations.updateTraceConfiguration(entity, f.jiraAuthenticationContext.getLoggedInUser());
        }
        // No access check guards this flag; it is set or cleared through favorites for the calling
        // user.
        if (delta.containsKey("favorite")) {
            Object rawValue = delta.get("favorite");
            // A JSON boolean is used as is; any other value goes through its string form, so
            // "true" in any letter case gives true and "yes" or 1 gives false.
            boolean favorite = rawValue instanceof Boolean ?
                    (Boolean) rawValue :
                    Boolean.valueOf(rawValue.toString());
            if (favorite) {
                this.favorites.favoriteTraceConfiguration(entity.getID(), user);
            } else {
                this.favorites.unfavoriteTraceConfiguration(entity.getID(), user);
            }
        }
        // Runs on every update that got this far, including an empty body, after all changes are
        // applied.
        this.traceConfigurationMRU.updateOrInsert(entity.getID(), user);

        return traceConfigurationAsJSONResponse(entity, responseKeys(delta.keySet(), keys));
    }

    @Path("{id}")
    @DELETE
    @Consumes("*/*")
    @Operation(summary = "Delete a trace configuration",
               description =
                "If the supplied ID does refer to a trace configuration, " +
                "that configuration will be deleted. This API call does not indicate " +
                "whether or not a configuration was deleted." +
                "The end result is that the supplied ID is no longer " +
                "associated with a trace configuration. ",
               operationId = "deleteTraceConfiguration")
    
    public Response deleteTraceConfiguration(
            @Parameter(description = "Trace configuration ID", required = true,
                       schema = @Schema(type = "string", format = "integer"))
            @PathParam("id") String entityId) {
        val invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        // Only parses the ID; unlike get and update no lookup runs, so an unknown ID yields no
        // 404, in line with the documented promise not to reveal whether anything was deleted.
        val idOrResponse = Primitives.asTOrResponse(
            RestResponseAdapter.INSTANCE,
            Primitives.asIntegerOrMessage(TRACE_ID_ERROR_MESSAGE_NAME, entityId, f.i18nResolver));
        if (idOrResponse.isLeft()) {
            return idOrResponse.getLeft();
        }
        val id = idOrResponse.get();

        val user = f.jiraAuthenticationContext.getLoggedInUser();
        val administratorOverride =
		            user != null && Jira.hasJiraAdministratorsPermission(f.globalPermissionManager, user);
        Option<TraceConfigurationAccessControl.TraceConfigurationAccess> effectiveAccess =
				        traceConfigurationAccessControl.effectiveAccess(id, user);
				// Deletion needs OWNER unless the caller is an administrator; access is looked up
				// by the parsed numeric ID, while the denial message echoes the raw path text.
				if (!administratorOverride) {
            val accessDeniedResponse =
                renderVTE33ResponseIfInsufficientAccess(
                    effectiveAccess,
                    TraceConfigurationAccessControl.TraceConfigurationAccess.OWNER,
                    entityId);
            if (accessDeniedResponse.isDefined()) {
                return accessDeniedResponse.get();
            }
        }

				traceConfigurations.deleteTraceConfiguration(id);

        // No body is returned, so per the operation description the caller cannot tell whether a
        // row was removed.
        return Rest.responseWithNoContent();
    }

    // Label handed to the ID parser for its error message, shared by delete and the lookup helper.
    private static final String TRACE_ID_ERROR_MESSAGE_NAME = "trace ID";

    // Parses the path ID and loads the configuration as the logged-in user, returning an error
    // response as Left or the entity as Right. The response type R comes from the supplied
    // adapter, so the same steps serve callers that need other response types. Example: "abc"
    // fails parsing and the adapter's error for the trace ID label comes back; "42" with no match
    // gives a 404 carrying a VTE20 unknown-object message for 42.
    public static <R> Either<R, TraceConfigurationAO> produceTraceConfigurationAOOrVTE20(
        ResponseAdapter<R> responseAdapter,
        String entityId,
        TraceConfigurations traceConfigurations,
        Factory f) {
        val idOrResponse = Primitives.asTOrResponse(
            responseAdapter,
            Primitives.asIntegerOrMessage(TRACE_ID_ERROR_MESSAGE_NAME, entityId, f.i18nResolver));
        if (idOrResponse.isLeft()) {
            return Either.left(idOrResponse.getLeft());
        }
        val id = idOrResponse.get();

        Option<TraceConfigurationAO> entityOption =
            traceConfigurations.getTraceConfiguration(id, f.jiraAuthenticationContext.getLoggedInUser());
        if (entityOption.isEmpty()) {
            return Either.left(
                responseAdapter.responseWithMessage(
                    Response.Status.NOT_FOUND,
                    VTE20UnknownObject.message(
                        Option.of(f.i18nResolver), "vivid.trace.phrase.trace-id", Integer.toString(id))));
        }

        return Either.right(entityOption.get());
    }

    // For TraceConfiguration mutations by ID, use this, adjusting "required" for the case:
    private Option<Response> renderVTE33ResponseIfInsufficientAccess(
        Option<TraceConfigurationAccessControl.TraceConfigurationAccess> effectiveAccess,
        TraceConfigurationAccessControl.TraceConfigurationAccess requiredAccess,
        String traceConfigurationId) {
        // Access is sufficient only when some effective access exists and the required level's
        // satisfies accepts it; a caller with no access at all always gets 403 with a VTE33
        // message naming the trace ID as written in the path.
        val sufficientAccess = effectiveAccess.isDefined() && requiredAccess.satisfies(effectiveAccess);
        return sufficientAccess ? Option.none() :
                Option.of(
                    Rest.responseWithMessage(
                       Response.Status.FORBIDDEN,
                       VTE33AccessDenied.message(
                           Option.of(f.i18nResolver),
                           "vivid.trace.phrase.trace",
                           traceConfigurationId)));
    }

    @Path(MRU_PATH_SEGMENT)
    @GET
    @Operation(summary =
            "Gets Most Recently Used (MRU) trace configuration info for the current user (authentication context).",
        description = "Response data is structured as a list of maps, " +
                "each indicating the name and ID of a trace configuration. The list is ordered, most-recent first.",
               operationId = "getTraceConfigurationMRUS")
    @ApiResponse(responseCode = "200", description = "MRU trace configuration info")
    
    public Response getTraceConfigurationMRUS() {
        val invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser();
        // The loop keeps the order getMRUs supplies, which the operation describes as most-recent
        // first.
        java.util.List<MRUAO> entities = traceConfigurationMRU.getMRUs(user);

        java.util.List<Map<String, String>> mrus = new java.util.ArrayList<>();
        for (MRUAO mru : entities) {
            // Each stored object ID is a string parsed back to int; entries that
            // getTraceConfiguration no longer returns for this user are skipped in the response,
            // without being removed from the store.
            Option<TraceConfigurationAO> traceConfiguration =
                traceConfigurations.getTraceConfiguration(Integer.parseInt(mru.getObjectId()), user);
            if (traceConfiguration.isEmpty()) {
                continue;
            }

            // Each entry holds exactly the id, as the stored string, and the name, e.g. id "42"
            // with its configuration's current name.
            mrus.add(
                io.vavr.collection.HashMap.of("id", mru.getObjectId(), "name", traceConfiguration.get().getName()).toJavaMap());
        }

        return Rest.responseWithJSONEntity(Response.Status.OK, mrus);
    }

    @Path(MRU_PATH_SEGMENT)
    @DELETE
    @Operation(summary =
            "Delete Most Recently Used (MRU) trace configuration info for the current user (authentication context).",
               operationId = "clearTraceConfigurationMRUS")
    @ApiResponse(responseCode = "204", description = "Trace configuration MRU info has been idempotently deleted.")
    public Response clearTraceConfigurationMRUS() {
        val invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser();
        // Deletes by username rather than by user object, and the response is 204 with no body
        // once the call returns.
        traceConfigurationMRU.deleteAllForUser(user.getUsername());

        return Rest.responseWithNoContent();
    }
}
