package vivid.trace.jira.servlets;

import io.vavr.control.Option;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import vivid.lib.messages.VTE34InvalidXSRFToken;
import vivid.lib.rest.Rest;
import vivid.trace.components.Factory;

/**
 * Static helpers for validating the Atlassian XSRF token of an HTTP request.
 */
public class ValidateXsrfToken {

    private static final String ATLASSIAN_XSRF_TOKEN_COOKIE_KEY = "atlassian.xsrf.token";

    private ValidateXsrfToken() {

    }

    /**
     * Obtain all XSRF tokens from a HttpServletRequest cookies.
     *
     * @param httpServletRequest The HTTP request.
     * @return The values of all XSRF token cookies, possibly empty.
     */
    public static Collection<String> getXsrfTokenFromServletRequest(HttpServletRequest httpServletRequest) {

        final Cookie[] cookies = httpServletRequest.getCookies();

        if (cookies == null) {

            return Collections.emptyList();
        }

        return Arrays.stream(cookies)
                .filter(c -> ATLASSIAN_XSRF_TOKEN_COOKIE_KEY.equalsIgnoreCase(c.getName()))
                .map(Cookie::getValue)
                .collect(Collectors.toList());
    }

    /**
     * Whether the request opts out of XSRF token validation with the
     * HTTP header X-Atlassian-Token: no-check.
     *
     * @param httpServletRequest The HTTP request.
     * @return boolean.
     */
    private static boolean skipXsrfTokenValidation(HttpServletRequest httpServletRequest) {

        String val = httpServletRequest.getHeader("X-Atlassian-Token");

        return "no-check".equals(val);
    }

    /**
     * A general XSRF Token validation function.
     *
     * @param httpServletRequest The HTTP servlet request.
     * @param f The Factory.
     * @return A FORBIDDEN response if no valid token was found, otherwise none.
     */
    public static Option<Response> validateXsrfToken(HttpServletRequest httpServletRequest, Factory f) {

        if (skipXsrfTokenValidation(httpServletRequest)) {

            return Option.none();
        }

        final String xsrfToken = httpServletRequest.getParameter(f.xsrfTokenGenerator.getXsrfTokenName());

        if (xsrfToken != null && f.xsrfTokenGenerator.validateToken(httpServletRequest, xsrfToken)) {

            return Option.none();
        }


        return Option.of(
                Rest.responseWithMessage(
                        Response.Status.FORBIDDEN,
                        VTE34InvalidXSRFToken.message(Option.of(f.i18nResolver))));
    }
}
