/*
 * Reads and writes the calling user's stored preferences as a flat JSON object of string values.
 * Both endpoints run the same sequence: the XSRF check, then a 401 with a VTE26 message for
 * anonymous callers, then a single UserPreferences call for the logged-in user, so preference
 * storage is only reached after the login check passes.
 */
package vivid.trace.rest;

import com.atlassian.jira.user.ApplicationUser;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.vavr.control.Option;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import lombok.val;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import vivid.lib.messages.VTE26AuthenticationRequired;
import vivid.lib.rest.Rest;
import vivid.trace.components.Factory;
import vivid.trace.components.UserPreferences;
import vivid.trace.jira.servlets.ValidateXsrfToken;

@Path("user")
@io.swagger.v3.oas.annotations.tags.Tag(name = "user", description = "User preferences")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class UserResource {

    // Supplies the authentication context for the login check and the i18n resolver for its
    // message.
    private final Factory f;
    // Injected by JAX-RS and read only for the XSRF check.
    @Context
    private HttpServletRequest httpServletRequest;
    private final UserPreferences userPreferences;

    public UserResource(Factory factory, UserPreferences userPreferences) {
        f = factory;
        this.userPreferences = userPreferences;
    }

    @GET
    @Operation(summary = "Gets the preferences stored for the currently authenticated user.",
        description = "This call is therefore applicable only to authenticated users and not anonymous users.",
               operationId = "getUserPreferences")
    @ApiResponses({
        @ApiResponse(responseCode = "200", description = "Preferences for the authenticated user."),
        @ApiResponse(responseCode = "401", description = "Applicable only for authenticated users.")
    })
    
    public Response getUserPreferences() {
        val invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        // Checked before the user is fetched, so the preferences lookup only runs for a logged-in
        // user.
        if (!f.jiraAuthenticationContext.isLoggedInUser()) {
            return Rest.responseWithMessage(
                Response.Status.UNAUTHORIZED,
                VTE26AuthenticationRequired.message(
                    Option.of(f.i18nResolver)));
        }

        ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser();
        // Sent back as the JSON body as is, string keys to string values.
        Map<String,String> preferences = userPreferences.getUserPreferences(user);

        return Rest.responseWithJSONEntity(Response.Status.OK, preferences);
    }

    @PUT
    @Operation(summary = "Sets the preferences for the currently authenticated user.",
        description = "This call is therefore applicable only to authenticated users and not anonymous users.",
               operationId = "setUserPreferences")
    @ApiResponses({
        @ApiResponse(responseCode = "204", description = "Preferences were stored successfully."),
        @ApiResponse(responseCode = "401", description = "Applicable only for authenticated users.")
    })
    
    public Response setUserPreferences(String delta) throws IOException {
        val invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        if (!f.jiraAuthenticationContext.isLoggedInUser()) {
            return Rest.responseWithMessage(
                Response.Status.UNAUTHORIZED,
                VTE26AuthenticationRequired.message(
                    Option.of(f.i18nResolver)));
        }

        // The body must be a JSON object whose values read as strings, and malformed JSON throws
        // IOException out of the handler; the parsed map is handed over whole and the reply is 204
        // with no body.
        Map<String,String> newState = new ObjectMapper().readValue(delta, new TypeReference<Map<String,String>>() { });
        ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser();
        userPreferences.setUserPreferences(user, newState);
        return Rest.responseWithNoContent();
    }
}
