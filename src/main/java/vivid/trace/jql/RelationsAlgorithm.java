package vivid.trace.jql;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.Tuple;
import io.vavr.Tuple2;
import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import vivid.lib.jira.Jira;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTW15GraphTraversalTimeLimitElapsed;
import vivid.trace.components.Factory;
import vivid.trace.components.ProjectConfigurations;
import vivid.trace.customfield.Direction;

/**
 * Walks from the seed issues through parents, sub-tasks and issue links, breadth first, and
 * collects the issues it reaches and the relations it follows between collected issues.
 */
@Named
public class RelationsAlgorithm {
	private final Factory f;
	private final ProjectConfigurations projectConfigurations;

	@Inject
	public RelationsAlgorithm( final Factory f, final ProjectConfigurations projectConfigurations ) {
		this.f = f;
		this.projectConfigurations = projectConfigurations;
	}

	/**
	 * Follows the effective directions, and of the links only those of the effective link types,
	 * up to the distance (none walks on until nothing new is reached). Only issues of the
	 * effective artifact types that the searcher may browse are collected and walked on from; a
	 * refusal for insufficient permissions is noted for the truncation warning. Seed issues are
	 * collected as the parameters' inclusive strategy decides. With a soft maximum the walk stops
	 * before collecting an issue past it; with a time limit (milliseconds) it stops once the limit
	 * has elapsed, and says so in the message set.
	 */
	public RelationsResults execute(
			final RelationsParameters params,
			final ApplicationUser searcher,
			final I18nResolver i18nResolver,
			final boolean overrideSecurity,
			final Option<Integer> issueCountSoftMaximumOption,
			final Option<Integer> graphTraversalTimeLimitOption,
			final Option<MessageSet> messageSetOption )
	{
		final long start = System.currentTimeMillis();
		final RelationsResults.Builder results = new RelationsResults.Builder();
		final MemoizedArtifactTypes memoizedArtifactTypes = new MemoizedArtifactTypes( params, projectConfigurations );
		final MemoizedIssueLinkTypes memoizedIssueLinkTypes = new MemoizedIssueLinkTypes( params, projectConfigurations );
		final LinkedHashSet<Long> issues = new LinkedHashSet<>();
		final Set<List<String>> relations = new LinkedHashSet<>();
		final Set<Long> reached = new HashSet<>();

		List<Issue> frontier = new ArrayList<>();
		for( Issue seed : params.getSeedIssues() ) {
			if( reached.add( seed.getId() ) ) {
				frontier.add( seed );
				if( params.getInclusiveStrategy().isIncluded( params, seed ) && isEffectiveArtifactType( seed, memoizedArtifactTypes ) ) {
					issues.add( seed.getId() );
				}
			}
		}

		int distance = 0;
		walk:
		while( !frontier.isEmpty() && ( params.getDistance().isEmpty() || distance < params.getDistance().get() ) ) {
			distance++;
			final List<Issue> next = new ArrayList<>();
			for( Issue issue : frontier ) {
				if( graphTraversalTimeLimitOption.isDefined() && System.currentTimeMillis() - start > graphTraversalTimeLimitOption.get() ) {
					MessageSet.addMessageTo( messageSetOption, VTW15GraphTraversalTimeLimitElapsed.message( Option.of( i18nResolver ), graphTraversalTimeLimitOption.get() ) );
					break walk;
				}
				for( Tuple2<Issue, List<String>> step : relatedIssues( issue, params, memoizedIssueLinkTypes ) ) {
					final Issue related = step._1;
					if( reached.add( related.getId() ) && isEffectiveArtifactType( related, memoizedArtifactTypes ) ) {
						final Either<Jira.Reason, Issue> secure = Jira.getIssueSecure( related, searcher, overrideSecurity, f.permissionManager );
						if( secure.isLeft() ) {
							if( secure.getLeft() == Jira.Reason.InsufficientPermissions ) {
								results.noteInsufficientPermissions();
							}
						} else if( issueCountSoftMaximumOption.isDefined() && issues.size() >= issueCountSoftMaximumOption.get() ) {
							results.noteIssueCountSoftMaximumTruncation( issueCountSoftMaximumOption.get() );
							break walk;
						} else {
							issues.add( related.getId() );
							next.add( related );
						}
					}
					if( issues.contains( issue.getId() ) && issues.contains( related.getId() ) ) {
						relations.add( step._2 );
					}
				}
			}
			frontier = next;
		}

		return results
			.issues( issues )
			.relations( relations )
			.build();
	}

	private static boolean isEffectiveArtifactType( final Issue issue, final MemoizedArtifactTypes memoizedArtifactTypes ) {
		return memoizedArtifactTypes.get( issue.getProjectObject() ).contains( issue.getIssueTypeId() );
	}

	/**
	 * The issues one step away in the effective directions, each with the relation that leads to
	 * it (see RelationsResults.getRelations). Inward links lead to their source issues and outward
	 * links to their destination issues, when the link type is effective for the project of the
	 * issue being left.
	 */
	private List<Tuple2<Issue, List<String>>> relatedIssues( final Issue issue, final RelationsParameters params, final MemoizedIssueLinkTypes memoizedIssueLinkTypes ) {
		final EnumSet<Direction> directions = params.getEffectiveDirections();
		final List<Tuple2<Issue, List<String>>> related = new ArrayList<>();
		final Issue parent = issue.getParentObject();
		if( directions.contains( Direction.PARENTS ) && parent != null ) {
			related.add( Tuple.of( parent, Arrays.asList( parent.getKey(), issue.getKey() ) ) );
		}
		if( directions.contains( Direction.SUBTASKS ) ) {
			for( Issue subTask : issue.getSubTaskObjects() ) {
				related.add( Tuple.of( subTask, Arrays.asList( issue.getKey(), subTask.getKey() ) ) );
			}
		}
		if( directions.contains( Direction.INWARD_ISSUE_LINKS ) || directions.contains( Direction.OUTWARD_ISSUE_LINKS ) ) {
			final Collection<Long> issueLinkTypes = memoizedIssueLinkTypes.get( issue.getProjectObject() );
			if( directions.contains( Direction.INWARD_ISSUE_LINKS ) ) {
				for( IssueLink link : f.issueLinkManager.getInwardLinks( issue.getId() ) ) {
					if( issueLinkTypes.contains( link.getLinkTypeId() ) ) {
						related.add( Tuple.of( link.getSourceObject(), Arrays.asList( link.getSourceObject().getKey(), issue.getKey(), link.getLinkTypeId().toString() ) ) );
					}
				}
			}
			if( directions.contains( Direction.OUTWARD_ISSUE_LINKS ) ) {
				for( IssueLink link : f.issueLinkManager.getOutwardLinks( issue.getId() ) ) {
					if( issueLinkTypes.contains( link.getLinkTypeId() ) ) {
						related.add( Tuple.of( link.getDestinationObject(), Arrays.asList( issue.getKey(), link.getDestinationObject().getKey(), link.getLinkTypeId().toString() ) ) );
					}
				}
			}
		}
		return related;
	}
}
