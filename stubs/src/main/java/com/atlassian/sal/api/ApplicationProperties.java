// Stand-in for the host's API (SAL): only the members this add-on calls.
package com.atlassian.sal.api;

/**
 * Facts about the host application.
 */
public interface ApplicationProperties {
    String getBaseUrl(UrlMode urlMode);

    /**
     * The application's version, such as "8.20.1".
     */
    String getVersion();
}
