// Stand-in for the host's API (Seraph): only the members this add-on calls.
package com.atlassian.seraph.config;

/**
 * The sign-in configuration.
 */
public interface SecurityConfig {
    String getLoginURL();
}
