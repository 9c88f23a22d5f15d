// Stand-in for the host's API (Seraph): only the members this add-on calls.
package com.atlassian.seraph.config;

/**
 * Holds the sign-in configuration. The host may set its own with {@link #setInstance}; until then
 * the login URL is "/jira/login.jsp".
 */
public class SecurityConfigFactory {
    private static volatile SecurityConfig instance = () -> "/jira/login.jsp";

    public static SecurityConfig getInstance() {
        return instance;
    }

    public static void setInstance(SecurityConfig securityConfig) {
        instance = securityConfig;
    }
}
