// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.license;

/**
 * One host licence.
 */
public interface LicenseDetails {
    LicensedApplications getLicensedApplications();
}
