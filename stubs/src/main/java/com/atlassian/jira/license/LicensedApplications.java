// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.license;

import com.atlassian.application.api.ApplicationKey;

import java.util.Set;

/**
 * The applications a licence covers and their user limits.
 */
public interface LicensedApplications {
    Set<ApplicationKey> getKeys();

    /** The user limit of the application, -1 for unlimited. */
    int getUserLimit(ApplicationKey key);
}
