// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

/**
 * The user of the current request.
 */
public interface JiraAuthenticationContext {
    /** The logged-in user, or null for anonymous. */
    ApplicationUser getLoggedInUser();

    boolean isLoggedInUser();

    /** Sets the user of the current thread's request; null for anonymous. */
    void setLoggedInUser(ApplicationUser user);

    I18nHelper getI18nHelper();
}
