// Stand-in for the host's API (UPM): only the members this add-on calls.
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

import org.joda.time.DateTime;

/**
 * A Marketplace licence of a plugin.
 */
public interface PluginLicense {
    LicenseType getLicenseType();

    Option<DateTime> getMaintenanceExpiryDate();

    Organization getOrganization();

    DateTime getPurchaseDate();

    Option<String> getSupportEntitlementNumber();

    boolean isValid();
}
