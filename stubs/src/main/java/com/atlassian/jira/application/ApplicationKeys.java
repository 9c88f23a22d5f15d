// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.application;

import com.atlassian.application.api.ApplicationKey;

/**
 * Keys of the Jira applications.
 */
public final class ApplicationKeys {
    public static final ApplicationKey CORE = ApplicationKey.valueOf("jira-core");
    public static final ApplicationKey SERVICE_DESK = ApplicationKey.valueOf("jira-servicedesk");
    public static final ApplicationKey SOFTWARE = ApplicationKey.valueOf("jira-software");

    private ApplicationKeys() {}
}
