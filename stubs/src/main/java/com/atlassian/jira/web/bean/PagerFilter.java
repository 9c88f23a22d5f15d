// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.web.bean;

/**
 * Paging of search results.
 */
public class PagerFilter {
    private PagerFilter() {}

    /** No paging: every result is returned. */
    public static PagerFilter getUnlimitedFilter() {
        return new PagerFilter();
    }
}
