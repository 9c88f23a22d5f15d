// Stand-in for the host's API (plugin framework): only the members this add-on calls.
package com.atlassian.plugin;

/**
 * Access to installed plugins. The add-on only holds a reference to it.
 */
public interface PluginAccessor {
}
