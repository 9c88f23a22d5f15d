// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.bc.license;

import com.atlassian.jira.license.LicenseDetails;

/**
 * The host's own licences.
 */
public interface JiraLicenseService {
    Iterable<LicenseDetails> getLicenses();
}
