// Stand-in for the host's API (UPM): only the members this add-on calls.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

/**
 * The Marketplace licence of this plugin, if one is installed.
 */
public interface PluginLicenseManager {
    Option<PluginLicense> getLicense();
}
