// Stand-in for the host's API (plugin framework): only the members this add-on calls.
package com.atlassian.plugin.event.events;

import com.atlassian.plugin.Plugin;

/**
 * Published when a plugin has been disabled.
 */
public class PluginDisabledEvent {
    private final Plugin plugin;

    public PluginDisabledEvent(Plugin plugin) {
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
