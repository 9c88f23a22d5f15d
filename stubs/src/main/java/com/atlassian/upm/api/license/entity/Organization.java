// Stand-in for the host's API (UPM): only the members this add-on calls.
package com.atlassian.upm.api.license.entity;

/**
 * The licensee.
 */
public interface Organization {
    String getName();
}
