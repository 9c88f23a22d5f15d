// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.template;

import java.util.Map;

/**
 * Renders Velocity templates.
 */
public interface VelocityTemplatingEngine {
    RenderRequest render(TemplateSource source);

    /**
     * A pending render; parameters are added before the output is asked for.
     */
    interface RenderRequest {
        RenderRequest applying(Map<String, Object> parameters);

        String asHtml();
    }
}
