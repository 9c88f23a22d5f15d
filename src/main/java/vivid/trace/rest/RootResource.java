/*
 * Serves add-on-level endpoints that are not tied to a project. GET "api" delegates to
 * OpenAPIDefinitionCache to return the OpenAPI definition of this REST API. GET "identity" merges
 * the licensing status with a fixed map of release identity values.
 */
package vivid.trace.rest;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.vavr.collection.HashMap;

import java.util.Collections;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import vivid.lib.messages.CodedMessage;
import vivid.lib.rest.OpenAPIDefinitionCache;
import vivid.lib.rest.Rest;
import vivid.trace.components.Factory;
import vivid.trace.jira.VividTraceForJiraProductIdentity;
import vivid.trace.license.AddOnLicensing;

/**
 * REST resource for information about the application (not a specific project) and its configuration.
 */
@Path("/")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Tag(name = "addon", description = "Vivid Trace for Jira add-on configuration")
public class RootResource {
    /**
     * Supplies the licensing status that forms the base of the identity response.
     */
    private final AddOnLicensing addOnLicensing;
    /**
     * Only its i18n resolver is used here, when producing the OpenAPI definition.
     */
    private final Factory f;

    public RootResource(AddOnLicensing addOnLicensing, Factory factory) {
        this.addOnLicensing = addOnLicensing;
        this.f = factory;
    }

    /**
     * Built once as an immutable vavr map and converted to a java.util.Map on each identity
     * request.
     */
    private static final HashMap<String, Object> IDENTITY_MAP = HashMap.of(
        "product-full-name", "Vivid Trace for Jira",
        "product-name", "Vivid Trace",
        "product-version", "2021.1.3",
        "release-date", VividTraceForJiraProductIdentity.RELEASE_DATE,
        "rest-api-versions", VividTraceForJiraProductIdentity.REST_API_VERSIONS,
        "vcs", "Git e1fff7fa377f"
    );

    /**
     * Generates an OpenAPI view of this REST API.
     */
    @Path("api")
    @GET
    @Operation(
        summary = "Vivid Trace for Jira OpenAPI definition",
        operationId = "api"
    )
    @ApiResponses(value = {
        @ApiResponse(
            responseCode = "200",
            description = "Vivid Trace for Jira OpenAPI definition",
            content = @Content(
                schema = @Schema(
                    implementation = String.class,
                    format = MediaType.APPLICATION_JSON
                )
            )
        ),
        @ApiResponse(
            responseCode = "500",
            description = "Could not produce the Vivid Trace for Jira OpenAPI definition",
            content = @Content(schema = @Schema(implementation = CodedMessage.class))
        )
    })
    @AnonymousAllowed
    public Response getOpenAPIDefinition(@Context UriInfo uriInfo) {
        // Building and caching the definition is left to the shared cache helper, which is given
        // the request's URI info and this product's identity.
        return OpenAPIDefinitionCache.getOpenAPIDefinition(f.i18nResolver, uriInfo, VividTraceForJiraProductIdentity.instance);
    }

    /**
     * Obtain information about this release.
     */
    @Path("identity")
    @GET
    @Operation(
        summary = "Information identifying this release of Vivid Trace for Jira",
        operationId = "identity"
    )
    @ApiResponse(
        responseCode = "200",
        description = "Vivid Trace for Jira release identity info",
        content = @Content(
            schema = @Schema(implementation = Map.class)
        )
    )
    @AnonymousAllowed
    public Response getIdentity() {
        // Only the "messages" part of the licensing status is requested, and the returned map is
        // then extended in place.
        Map<String, Object> data = addOnLicensing.licensingStatus(Collections.singletonList("messages"));
        // Identity entries are added after the licensing data, so any same-named key takes the
        // identity value.
        data.putAll(IDENTITY_MAP.toJavaMap());
        return Rest.responseWithJSONEntity(Response.Status.OK, data);
    }
}
