// Stand-in for the host's API (Crowd): only the members this add-on calls.
package com.atlassian.crowd.embedded.api;

/**
 * A user group.
 */
public interface Group {
    String getName();
}
