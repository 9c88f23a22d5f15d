// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.config;

import com.atlassian.jira.user.ApplicationUser;

/**
 * Queues the "a re-index is needed" notice shown to administrators.
 */
public interface ReindexMessageManager {
    void pushMessage(ApplicationUser user, String i18nTask);
}
