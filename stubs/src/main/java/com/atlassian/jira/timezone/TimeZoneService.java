// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.timezone;

import com.atlassian.jira.user.ApplicationUser;

/**
 * The time zones of users.
 */
public interface TimeZoneService {
    /** The user's own zone, or the default zone for a null user or one without a setting. */
    TimeZoneInfo getUserTimeZoneInfo(ApplicationUser user);
}
