/*
 * Context provider that exposes the SAL I18nResolver to Velocity templates under the key "i18n",
 * so templates can look up localized text. It ignores the user and the Jira helper it is given.
 */
package vivid.trace.contextproviders;

import com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.collection.HashMap;

import java.util.Map;

/**
 *  Provides I18nResolver to Velocity plugin templates.
 */

public class I18nContextProvider extends AbstractJiraContextProvider
{
	private final I18nResolver i18nResolver;

	public I18nContextProvider(
        @ComponentImport I18nResolver i18nResolver
    )
	{
		this.i18nResolver = i18nResolver;
	}

	@Override
	public Map<String, Object> getContextMap(ApplicationUser user, JiraHelper jiraHelper) {
		return contextMap();
	}

    private Map<String, Object> contextMap()
	{
		// Builds a fresh one-entry Java map from an immutable Vavr map on every call.
		return HashMap.<String, Object>of("i18n", i18nResolver).toJavaMap();
	}
}
