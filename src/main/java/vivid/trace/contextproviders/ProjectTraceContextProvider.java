/*
 * Builds the Velocity context for a project's trace view. getContextMap reads the Project from the
 * "project" context entry and passes TraceComponents a quoted JQL string that selects that
 * project. It then adds a localized description and an orphan-labelling flag, and finally folds in
 * the parameters stored by init.
 */
package vivid.trace.contextproviders;

import com.atlassian.jira.project.Project;
import com.atlassian.plugin.web.ContextProvider;

import io.vavr.collection.HashMap;

import java.util.Map;

import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.TraceComponents;
import vivid.trace.components.UserPreferences;
import vivid.trace.license.AddOnLicensing;

public class ProjectTraceContextProvider implements ContextProvider
{
    private static final String PROJECT_CONTEXT_PROVIDER_KEY = "project";

    private final AddOnLicensing addOnLicensing;
	private final AddOnPreconditions addOnPreconditions;
	private final Factory factory;
    private final UserPreferences userPreferences;
    private Map<String, String> additionalParams;

    public ProjectTraceContextProvider
        (AddOnLicensing addOnLicensing
        ,AddOnPreconditions addOnPreconditions
        ,Factory factory
        ,UserPreferences userPreferences
        )
    {
        this.addOnLicensing = addOnLicensing;
        this.addOnPreconditions = addOnPreconditions;
        this.factory = factory;
        this.userPreferences = userPreferences;
    }

    @Override
    public void init(Map<String, String> params)
    {
        this.additionalParams = params;
    }

    @Override
    public Map<String, Object> getContextMap(Map<String, Object> context)
    {
        Project project = (Project) context.get(PROJECT_CONTEXT_PROVIDER_KEY);

        // For project key ABC the first argument is the text 'jql = project = "ABC"', single
        // quotes included. Vavr's merge keeps this map's value on collisions, so computed entries
        // win over module parameters, the reverse of the issue provider.
        return HashMap.ofAll(
            TraceComponents.inContextVelocityParams(
                "'jql = project = \"" + project.getKey() + "\"'"
                ,project
                ,addOnLicensing
                ,addOnPreconditions
                ,factory
                ,userPreferences
            )
        )
            .put("description", factory.i18nResolver.getText("vivid.trace.issue-relation-graph.description"))
            .put("labelOrphans", "true")
            .merge(HashMap.ofAll(this.additionalParams))
            .toJavaMap();
    }
}
