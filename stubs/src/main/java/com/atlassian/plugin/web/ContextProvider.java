// Stand-in for the host's API (plugin framework): only the members this add-on calls.
package com.atlassian.plugin.web;

import com.atlassian.plugin.PluginParseException;

import java.util.Map;

/**
 * Supplies a web fragment's template context; {@link #init} gets the module's parameters first.
 */
public interface ContextProvider {
    void init(Map<String, String> params) throws PluginParseException;

    Map<String, Object> getContextMap(Map<String, Object> context);
}
