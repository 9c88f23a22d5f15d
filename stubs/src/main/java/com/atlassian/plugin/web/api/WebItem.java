// Stand-in for the host's API (plugin framework): only the members this add-on calls.
package com.atlassian.plugin.web.api;

/**
 * A link shown in a web section.
 */
public interface WebItem {
    String getId();

    int getWeight();

    String getLabel();

    String getTitle();

    String getSection();

    String getUrl();
}
