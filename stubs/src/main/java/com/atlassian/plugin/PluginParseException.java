// Stand-in for the host's API (plugin framework): only the members this add-on calls.
package com.atlassian.plugin;

/**
 * Thrown when a module's configuration cannot be used.
 */
public class PluginParseException extends RuntimeException {
    public PluginParseException(String message) {
        super(message);
    }
}
