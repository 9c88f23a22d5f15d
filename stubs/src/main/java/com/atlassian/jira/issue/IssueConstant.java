// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue;

import com.atlassian.jira.util.I18nHelper;

/**
 * Common view of issue types, priorities, resolutions and statuses.
 */
public interface IssueConstant {
    String getId();

    String getName();

    /** The name in the helper's language. */
    String getNameTranslation(I18nHelper i18n);

    /** The icon URL relative to the host's base URL. */
    String getIconUrl();
}
