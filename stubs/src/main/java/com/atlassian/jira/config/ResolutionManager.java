// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.resolution.Resolution;

import java.util.List;

/**
 * The issue resolutions of the host.
 */
public interface ResolutionManager {
    List<Resolution> getResolutions();
}
