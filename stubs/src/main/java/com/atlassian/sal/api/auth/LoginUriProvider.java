// Stand-in for the host's API (SAL): only the members this add-on calls.
package com.atlassian.sal.api.auth;

import java.net.URI;

/**
 * Gives the login page URI that returns to the given URI after signing in.
 */
public interface LoginUriProvider {
    URI getLoginUri(URI returnUri);
}
