// Stand-in for the host's API (plugin framework): only the members this add-on calls.
package com.atlassian.plugin.web.api.provider;

import com.atlassian.plugin.web.api.WebItem;

import java.util.Map;

/**
 * Supplies the items of a web section at render time.
 */
public interface WebItemProvider {
    Iterable<WebItem> getItems(Map<String, Object> context);
}
