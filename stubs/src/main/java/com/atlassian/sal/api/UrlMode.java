// Stand-in for the host's API (SAL): only the members this add-on calls.
package com.atlassian.sal.api;

/**
 * Which form of the base URL is wanted: CANONICAL is the configured absolute base URL.
 */
public enum UrlMode {
    CANONICAL
}
