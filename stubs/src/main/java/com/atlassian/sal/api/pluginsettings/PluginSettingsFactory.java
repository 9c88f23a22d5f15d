// Stand-in for the host's API (SAL): only the members this add-on calls.
package com.atlassian.sal.api.pluginsettings;

/**
 * Gives the global settings or the settings stored under one key.
 */
public interface PluginSettingsFactory {
    PluginSettings createSettingsForKey(String key);

    PluginSettings createGlobalSettings();
}
