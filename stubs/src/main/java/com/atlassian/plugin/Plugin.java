// Stand-in for the host's API (plugin framework): only the members this add-on calls.
package com.atlassian.plugin;

/**
 * An installed plugin.
 */
public interface Plugin {
    String getKey();
}
