/*
 * REST endpoints under addon/license that report, apply and remove the add-on's Vivid-issued
 * license. Each handler first validates the XSRF token carried by the request-scoped servlet
 * request, then requires a logged-in Jira system administrator through
 * AddOnResource.permissionViolationResponse, and returns the first failing check's response
 * unchanged. Only after both checks pass does it touch AddOnLicensing. Each reply that gets past
 * the checks, other than a failed apply, is the current licensing status serialized as JSON with
 * status 200. A failed apply yields 400 with the message explaining why the raw key could not
 * become a license.
 */
package vivid.trace.rest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.swagger.v3.oas.annotations.tags.Tags;
import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.Collections;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.core.Response;

import vivid.lib.messages.Message;
import vivid.lib.rest.Rest;
import vivid.trace.components.Factory;
import vivid.trace.license.AddOnLicensing;
import vivid.trace.license.VividIssuedLicense;

/**
 * Endpoints for operating on the add-on-level {@link VividIssuedLicense}
 */
@javax.ws.rs.Path("addon/license")
@javax.ws.rs.Consumes(javax.ws.rs.core.MediaType.APPLICATION_JSON)
@javax.ws.rs.Produces(javax.ws.rs.core.MediaType.APPLICATION_JSON)
@Tags({
    @Tag(name = "addon", description = "Vivid Trace for Jira add-on"),
    @Tag(name = "license", description = "Vivid Trace for Jira add-on licensing"),
})
public class AddOnLicenseResource {

  // Holds and changes the license state; each handler ends by reading the status back from it.
  private final AddOnLicensing addOnLicensing;
  private final Factory f;

  // request-scoped
  @javax.ws.rs.core.Context
  private javax.servlet.http.HttpServletRequest httpServletRequest;

  // Dependencies are passed in through the constructor, while httpServletRequest is filled in per
  // request by JAX-RS through its Context annotation.
  public AddOnLicenseResource(
      AddOnLicensing addOnLicensing,
      Factory factory) {
    this.addOnLicensing = addOnLicensing;
    this.f = factory;
  }

  @GET
  @Operation(
      summary = "Details of the currently active license applied to the Vivid Trace for Jira add-on",
      description =
          "In the event that both a Vivid-issued license and an Atlassian-issued license are applied, " +
          "Vivid-issued license details are given. The response may also include status messages.",
      operationId = "getActiveLicenseDetails"
  )
  @ApiResponses({
      @ApiResponse(
          responseCode = "200",
          description = "Request succeeded: Replying with data",
          content = @Content(
              schema = @Schema(implementation = String.class, format = "application/json")
          )
      ),
      @ApiResponse(responseCode = "403", description = "Lacking Jira System Administrator privilege"),
  })
  @SecurityRequirement(name = "jira-system-administrator")
  public Response getActiveLicenseDetails() {
    // The XSRF check runs before the permission check, so a request with a bad token gets the
    // token-failure response even when the caller is anonymous or not an administrator.
    Option<Response> invalidXsrfTokenResponse = vivid.trace.jira.servlets.ValidateXsrfToken.validateXsrfToken(
        this.httpServletRequest,
        this.f
    );
    if (invalidXsrfTokenResponse.isDefined()) return invalidXsrfTokenResponse.get();

    // Yields 401 for an anonymous caller and 403 for a logged-in user lacking system administrator
    // permission; none lets the handler proceed.
    Option<Response> responseOptional = AddOnResource.permissionViolationResponse(this.f);
    if (responseOptional.isDefined()) return responseOptional.get();

    // The status is requested with an empty list argument; the same call closes each handler, so
    // all successful replies share one shape.
    return Rest.responseWithJSONEntity(
        Response.Status.OK,
        this.addOnLicensing.licensingStatus(Collections.EMPTY_LIST));

  }

  // The method consumes form-urlencoded content, yet rawLicenseKey is bound from the query string,
  // so the key must appear in the URL query for the handler to receive it.
  @PUT
  @Operation(
      summary = "Apply a Vivid-issued license to the Vivid Trace for Jira add-on",
      description =
          "A success response code indicates that the raw license text material was successfully " +
          "reconstituted into a Vivid-issued license. " +
          "Even then, the body might include messages pertaining to the validity of the license.",
      operationId = "applyVividIssuedLicense"
  )
  @ApiResponses({
      @ApiResponse(
          responseCode = "200",
          description = "Request succeeded: Replying with data",
          content = @Content(
              schema = @Schema(implementation = String.class, format = "application/json")
          )
      ),
      @ApiResponse(responseCode = "400", description =
          "Request could not be interpreted, contained invalid or unusable data, or product license is invalid, or some other condition"),
      @ApiResponse(responseCode = "401", description = "Authentication is required to proceed"),
      @ApiResponse(responseCode = "403", description = "Lacking Jira System Administrator privilege"),
  })
  @SecurityRequirement(name = "jira-system-administrator")
  @javax.ws.rs.Consumes(javax.ws.rs.core.MediaType.APPLICATION_FORM_URLENCODED)
  public Response applyVividIssuedLicense(
      @Parameter(
          description = "A Vivid-issued license",
          required = true,
          schema = @Schema(
              type = "string",
              format = "raw license text material"
          )
      )
      @javax.ws.rs.QueryParam("rawLicenseKey")
      String rawLicenseKey
  ) {
    Option<Response> invalidXsrfTokenResponse = vivid.trace.jira.servlets.ValidateXsrfToken.validateXsrfToken(
        this.httpServletRequest,
        this.f
    );
    if (invalidXsrfTokenResponse.isDefined()) return invalidXsrfTokenResponse.get();

    Option<Response> responseOptional = AddOnResource.permissionViolationResponse(this.f);
    if (responseOptional.isDefined()) return responseOptional.get();

    // Left carries a message explaining why the raw text could not become a license; the
    // right-hand license is not used directly, since the reply re-reads the full status instead.
    Either<Message, VividIssuedLicense> result = this.addOnLicensing.setVividIssuedLicense(
        rawLicenseKey,
        this.f.i18nResolver
    );

    // Only a failed reconstitution gives 400; a license that is reconstituted but invalid still
    // yields 200, with any validity messages inside the status body.
    if (result.isLeft()) {
      return Rest.responseWithMessage(Response.Status.BAD_REQUEST, result.getLeft());
    }

    // return most recent addon licensing status
    return Rest.responseWithJSONEntity(
        Response.Status.OK,
        this.addOnLicensing.licensingStatus(Collections.EMPTY_LIST));

  }

  // Accepting any content type lets a client send a DELETE with no body or an arbitrary
  // Content-Type without being refused for the class-level JSON consumption rule.
  @DELETE
  @javax.ws.rs.Consumes("*/*")
  @Operation(
      summary = "Delete the Vivid-issued license from the add-on",
      description =
          "Delete the Vivid-issued license currently applied to the Vivid Trace for Jira add-on. " +
          "If the add-on no longer has any licenses applied to it, including licensing via the " +
          "add-on host product, then this operation effectively sets the add-on in an unlicensed state, " +
          "and users will no longer be able to make of use the add-on within the host product.",
      operationId = "removeVividIssuedLicense"
  )
  @ApiResponses({
      @ApiResponse(
          responseCode = "200",
          description = "Request succeeded: Replying with data",
          content = @Content(
              schema = @Schema(implementation = String.class, format = "application/json")
          )
      ),
      @ApiResponse(responseCode = "401", description = "Authentication is required to proceed"),
      @ApiResponse(responseCode = "403", description = "Lacking Jira System Administrator privilege"),
  })
  @SecurityRequirement(name = "jira-system-administrator")
  public Response removeVividIssuedLicense() {
    Option<Response> invalidXsrfTokenResponse = vivid.trace.jira.servlets.ValidateXsrfToken.validateXsrfToken(
        this.httpServletRequest,
        this.f
    );
    if (invalidXsrfTokenResponse.isDefined()) return invalidXsrfTokenResponse.get();

    Option<Response> responseOptional = AddOnResource.permissionViolationResponse(this.f);
    if (responseOptional.isDefined()) return responseOptional.get();

    // Removal happens before the status is read, so the reply reflects whatever licensing remains
    // afterwards, possibly none.
    this.addOnLicensing.removeVividIssuedLicense();

    // return most recent addon licensing status
    return Rest.responseWithJSONEntity(
        Response.Status.OK,
        this.addOnLicensing.licensingStatus(Collections.EMPTY_LIST));
  }
}
