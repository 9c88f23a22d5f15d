/*
 * Serves two read-only JSON endpoints under the system path: one returns host-platform data about
 * groups, project roles and users, and the other reports whether a JQL string parses. Both
 * endpoints check the request's XSRF token before anything else and return its rejection response
 * unchanged when the check fails. The data endpoint also requires a logged-in user and passes the
 * requested keys to a static set of principal providers. The JQL endpoint permits anonymous
 * callers and wraps the parse verdict in a single-entry map.
 */
package vivid.trace.rest;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import vivid.lib.messages.VTE28AccessDenied;
import vivid.lib.rest.Rest;
import vivid.trace.accesscontrols.GroupACPrincipal;
import vivid.trace.accesscontrols.ProjectRoleACPrincipal;
import vivid.trace.accesscontrols.UserACPrincipal;
import vivid.trace.components.Factory;
import vivid.trace.components.Providers;
import vivid.trace.jira.servlets.ValidateXsrfToken;

@Path("system")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Tag(name = "system", description = "Information sourced from the host platform")
public class SystemResource {
  /**
   * Supplies the Jira services both endpoints use (authentication context, search service, i18n
   * resolver) and is handed to the providers when they build the response data.
   */
  private final Factory factory;

  /**
   * Injected by JAX-RS for each request and read only for XSRF validation.
   */
  @Context
  private HttpServletRequest httpServletRequest;

  public SystemResource(final Factory factory) {
    this.factory = factory;
  }

  /**
   * Static, so every instance shares these three access-control principal providers; fulfill
   * matches the requested keys against them.
   */
  private static final Providers<Factory> PROVIDERS = new Providers<>(
      Arrays.asList(
          new GroupACPrincipal(),
          new ProjectRoleACPrincipal(),
          new UserACPrincipal()));

  @GET
  @Operation(
      summary = "Retrieve data from various Jira data sources",
      operationId = "getJiraSystemData")
  @ApiResponses({
      @ApiResponse(
          responseCode = "200",
          description = "Request succeeded: Replying with data"),
      @ApiResponse(
          responseCode = "403",
          description = "Refusing access to requested resource, perhaps due to insufficient privilege (Caller is assumed to know that the resource might exist)")
  })
  public Response getJiraSystemData(
      @Parameter(
          description = "Jira system data of interest",
          required = true,
          array = @ArraySchema(
              schema = @Schema(
                  type = "string",
                  allowableValues = { "group", "project-role", "user" }))) @QueryParam("key") final List<String> keys) {
    // A defined Option holds the rejection response, so a failed check returns before the user
    // lookup or any provider reads data.
    final Option<Response> invalidXsrfTokenResponse =
        ValidateXsrfToken.validateXsrfToken(httpServletRequest, factory);
    if (invalidXsrfTokenResponse.isDefined()) {
      return invalidXsrfTokenResponse.get();
    }

    final ApplicationUser user = factory.jiraAuthenticationContext.getLoggedInUser();
    // Anonymous callers get 403 with a localized access-denied message; the i18n resolver is
    // wrapped in an Option for the message builder.
    if (user == null) {
      return Rest.responseWithMessage(
          Response.Status.FORBIDDEN,
          VTE28AccessDenied.message(Option.of(factory.i18nResolver)));
    }

    // Keys arrive from repeated query parameters, e.g. key=group&key=user; the map from the
    // providers becomes the 200 JSON body.
    final Map<String, Object> data = PROVIDERS.fulfill(keys, factory);
    return Rest.responseWithJSONEntity(Response.Status.OK, data);
  }

  @Path("jql")
  @GET
  @Operation(
      summary = "Validate a JQL query string",
      description = "Validates a JQL (\"Jira Query Language\") query string. Useful for providing live feedback.",
      operationId = "validateJql")
  @ApiResponse(
      responseCode = "200",
      description = "Boolean indication of whether the supplied JQL query string is valid or not")
  @AnonymousAllowed
  public Response validateJql(
      @Parameter(
          schema = @Schema(
              type = "string"),
          description = "A JQL query string",
          required = true) @QueryParam("jql") final String jqlString) {
    // The XSRF check still applies even though this endpoint allows anonymous access.
    final Option<Response> invalidXsrfTokenResponse =
        ValidateXsrfToken.validateXsrfToken(httpServletRequest, factory);
    if (invalidXsrfTokenResponse.isDefined()) {
      return invalidXsrfTokenResponse.get();
    }

    // The logged-in user is passed as is and can be null here, because anonymous callers are
    // allowed.
    final SearchService.ParseResult parseResult = factory.searchService.parseQuery(
        factory.jiraAuthenticationContext.getLoggedInUser(),
        jqlString);

    final boolean isValidJqlString = parseResult.isValid();
    // The Vavr map is converted to a java.util.Map for serialization, giving a body such as
    // {"valid": false} for a string that fails to parse.
    final Map<Object, Object> ret = HashMap.<Object, Object>of("valid", isValidJqlString).toJavaMap();

    return Rest.responseWithJSONEntity(Response.Status.OK, ret);
  }
}
