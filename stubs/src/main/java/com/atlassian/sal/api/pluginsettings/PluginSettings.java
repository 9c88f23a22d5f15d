// Stand-in for the host's API (SAL): only the members this add-on calls.
package com.atlassian.sal.api.pluginsettings;

/**
 * A key-value store of settings.
 */
public interface PluginSettings {
    Object get(String key);

    /**
     * Returns the removed value, or null.
     */
    Object remove(String key);
}
