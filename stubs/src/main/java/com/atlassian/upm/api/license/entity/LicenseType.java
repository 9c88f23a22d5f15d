// Stand-in for the host's API (UPM): only the members this add-on calls.
package com.atlassian.upm.api.license.entity;

/**
 * The kinds of Marketplace licence.
 */
public enum LicenseType {
    ACADEMIC,
    COMMERCIAL,
    DEMONSTRATION,
    NON_PROFIT,
    OPEN_SOURCE,
    TESTING
}
