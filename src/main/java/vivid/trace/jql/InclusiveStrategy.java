package vivid.trace.jql;

import com.atlassian.jira.issue.Issue;

/**
 * Decides whether a seed issue belongs to the results of a relations search.
 */
public interface InclusiveStrategy {
	boolean isIncluded( RelationsParameters parameters, Issue seedIssue );
}
