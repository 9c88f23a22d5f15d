package vivid.trace.jql;

import com.atlassian.jira.issue.Issue;

/**
 * Seed issues are in the results exactly when the parameters are inclusive.
 */
public class DefaultInclusiveStrategy
		implements InclusiveStrategy
{
	@Override
	public boolean isIncluded( final RelationsParameters parameters, final Issue seedIssue ) {
		return parameters.isInclusive();
	}
}
