// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.security.xsrf;

import javax.servlet.http.HttpServletRequest;

/**
 * Issues and checks the anti-XSRF token of a session.
 */
public interface XsrfTokenGenerator {
    /** The name of the request parameter and cookie holding the token. */
    String getXsrfTokenName();

    boolean validateToken(HttpServletRequest request, String token);
}
