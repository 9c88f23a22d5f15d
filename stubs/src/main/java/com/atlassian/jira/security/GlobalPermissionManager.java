// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.security;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

/**
 * Global permission checks.
 */
public interface GlobalPermissionManager {
    /** False for a null (anonymous) user. */
    boolean hasPermission(GlobalPermissionKey globalPermissionKey, ApplicationUser user);
}
