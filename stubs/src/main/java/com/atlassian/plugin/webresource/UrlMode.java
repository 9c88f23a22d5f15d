// Stand-in for the host's API (plugin framework): only the members this add-on calls.
package com.atlassian.plugin.webresource;

/**
 * How a web resource URL is given: ABSOLUTE includes scheme and host.
 */
public enum UrlMode {
    ABSOLUTE
}
