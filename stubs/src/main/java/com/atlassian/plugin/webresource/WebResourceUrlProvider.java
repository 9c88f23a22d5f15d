// Stand-in for the host's API (plugin framework): only the members this add-on calls.
package com.atlassian.plugin.webresource;

/**
 * Gives URLs of plugin resources.
 */
public interface WebResourceUrlProvider {
    String getStaticPluginResourceUrl(String moduleCompleteKey, String resourceName, UrlMode urlMode);
}
