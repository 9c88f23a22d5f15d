// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.template;

/**
 * Where a template comes from: a class path resource.
 */
public final class TemplateSource {
    private final String path;

    TemplateSource(String path) {
        this.path = path;
    }

    /** The class path resource name. */
    public String getPath() {
        return path;
    }
}
