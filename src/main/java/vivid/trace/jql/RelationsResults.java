package vivid.trace.jql;

import io.vavr.control.Option;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Issue ids a relations search found, in the order found, and the relations it followed between
 * them, with notes on why the results may be incomplete.
 */
public class RelationsResults {
	public static final RelationsResults EMPTY_RESULTS = new Builder().build();

	private final Collection<Long> issues;
	private final Collection<List<String>> relations;
	private final boolean insufficientPermissions;
	private final Option<Integer> issueCountSoftMaximumOption;

	private RelationsResults( final Builder builder ) {
		this.issues = Collections.unmodifiableCollection( new LinkedHashSet<>( builder.issues ) );
		this.relations = Collections.unmodifiableCollection( new LinkedHashSet<>( builder.relations ) );
		this.insufficientPermissions = builder.insufficientPermissions;
		this.issueCountSoftMaximumOption = builder.issueCountSoftMaximumOption;
	}

	public Collection<Long> getIssues() {
		return issues;
	}

	/**
	 * Each relation is the two issue keys and, for an issue link, its link type id: source,
	 * destination and type of a link; parent and sub-task of a sub-task.
	 */
	public Collection<List<String>> getRelations() {
		return relations;
	}

	/**
	 * The soft maximum the results were cut at; defined exactly when they were cut.
	 */
	public Option<Integer> getIssueCountSoftMaximumOption() {
		return issueCountSoftMaximumOption;
	}

	/**
	 * True when an issue was left out because the searcher may not browse it.
	 */
	public boolean isInsufficientPermissions() {
		return insufficientPermissions;
	}

	public boolean isIssueCountSoftMaximumTruncation() {
		return issueCountSoftMaximumOption.isDefined();
	}

	public static class Builder {
		private final Collection<Long> issues = new LinkedHashSet<>();
		private final Collection<List<String>> relations = new LinkedHashSet<>();
		private boolean insufficientPermissions = false;
		private Option<Integer> issueCountSoftMaximumOption = Option.none();

		public Builder issues( final Collection<Long> issueIds ) {
			issues.addAll( issueIds );
			return this;
		}

		public Builder relations( final Collection<List<String>> followedRelations ) {
			relations.addAll( followedRelations );
			return this;
		}

		public Builder noteInsufficientPermissions() {
			insufficientPermissions = true;
			return this;
		}

		public Builder noteIssueCountSoftMaximumTruncation( final int issueCountSoftMaximum ) {
			issueCountSoftMaximumOption = Option.of( issueCountSoftMaximum );
			return this;
		}

		public RelationsResults build() {
			return new RelationsResults( this );
		}
	}
}
