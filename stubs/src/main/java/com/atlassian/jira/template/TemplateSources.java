// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.template;

/**
 * Factory of {@link TemplateSource}s.
 */
public final class TemplateSources {
    private TemplateSources() {}

    /** The template in this class path resource. */
    public static TemplateSource file(String path) {
        return new TemplateSource(path);
    }
}
