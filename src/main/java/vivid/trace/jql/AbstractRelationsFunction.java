/*
 * Implements JQL functions that turn their arguments into a list of issue ids. getValues and
 * validate both go through search, which parses each argument either as a "jql = ..." query or
 * through the ANTLR parameter grammar, lets the subclass apply its specialisation, builds
 * RelationsParameters and, when messages are being collected, stops at the first stage that
 * produced an error. With seed issues the work is handed to RelationsAlgorithm; without them,
 * every issue whose directions field is not 0 is filtered by artifact type, direction bits, issue
 * link types and browse permission. sanitiseOperand rewrites issue and JQL arguments that name
 * things the searcher may not browse.
 */
package vivid.trace.jql;

import com.atlassian.jira.JiraDataType;
import com.atlassian.jira.JiraDataTypes;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.plugin.jql.function.AbstractJqlFunction;
import com.atlassian.jira.plugin.jql.function.ClauseSanitisingJqlFunction;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;
import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vivid.compatibility.jira.JiraAPI;
import vivid.lib.Strings;
import vivid.lib.jira.Jira;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.lib.messages.VTE14JqlFunctionEmptyParameter;
import vivid.lib.messages.VTE19InternalError;
import vivid.lib.messages.VTE2JqlFunctionUnacceptedFunctionParameter;
import vivid.lib.messages.VTW4JqlFunctionNoSeedIssues;
import vivid.lib.messages.VTW6IssueCountSoftMaximumTruncation;
import vivid.lib.messages.VTW7InsufficientPermissionsTruncation;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.ProjectConfigurations;
import vivid.trace.customfield.Direction;
import vivid.trace.customfield.DirectionsCFType;
import vivid.trace.jql.grammar.RelationsParameterLexer;
import vivid.trace.jql.grammar.RelationsParameterParser;
import vivid.trace.license.AddOnLicensing;

public abstract class AbstractRelationsFunction
		extends AbstractJqlFunction
		implements ClauseSanitisingJqlFunction
{
	private final static Logger log = LoggerFactory.getLogger(AbstractRelationsFunction.class );

	/**
	 * Encoded mask of the two issue-link directions; search ANDs it with an issue's stored
	 * directions value to tell whether the issue has any issue-link relation at all.
	 */
	private static final int ISSUE_LINK_DIRECTIONS = Direction.encode( EnumSet.of( Direction.INWARD_ISSUE_LINKS, Direction.OUTWARD_ISSUE_LINKS ) );
	
	/**
	 * Matches a trimmed argument that starts with "jql", optional whitespace and "=", in any
	 * letter case; group 1 is everything after that first "=". For example, "JQL = 'type = Bug'"
	 * yields " 'type = Bug'", and later "=" signs stay inside the value.
	 */
	private static final Pattern JQL_PARAMETER_PATTERN = Pattern.compile( "^jql\\s*=(.*)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE );
	private static final int JQL_PARAMETER_PATTERN_VALUE_GROUP = 1;
	
	private final AddOnLicensing addOnLicensing;
	private final AddOnPreconditions addOnPreconditions;
	/**
	 * Protected so subclasses can reach shared services such as f.i18nResolver when reporting
	 * their own messages.
	 */
	protected final Factory f;
	private final ProjectConfigurations projectConfigurations;
	private final RelationsAlgorithm relationsAlgorithm;

	AbstractRelationsFunction(
			AddOnLicensing addOnLicensing,
			AddOnPreconditions addOnPreconditions, Factory f,
			ProjectConfigurations projectConfigurations,
			RelationsAlgorithm relationsAlgorithm )
	{
		this.addOnLicensing = addOnLicensing;
		this.addOnPreconditions = addOnPreconditions;
		this.f = f;
		this.projectConfigurations = projectConfigurations;
		this.relationsAlgorithm = relationsAlgorithm;
	}

	/**
	 * Does nothing when no message set is being collected. Otherwise it appends precondition ERROR
	 * and WARNING violations; the parsed parameters go to the adapter so that warnings about
	 * deactivated features are only raised for directions the query actually uses.
	 */
	private void addViolationsMessageSet(Option<MessageSet> messageSetOption, Option<RelationsParameters> relationsParametersOption) {
		if( messageSetOption.isDefined() ) {
			final MessageSet violationsMessageSet = addOnPreconditions.getViolationsOfTypes( new JqlMessageReportingAdapter( addOnLicensing, f, getFunctionName(), relationsParametersOption ), MessageType.ERROR, MessageType.WARNING );
			messageSetOption.get().addAll( violationsMessageSet );
		}
	}
	
	/**
	 * Finds every issue whose directions custom field is not 0, which is the candidate pool when
	 * no seed issues are given. A SearchException is recorded as an internal error and yields
	 * Option.none(), so search returns empty results instead of throwing.
	 */
	private static Option<List<Issue>> allIssuesThatHaveDirections( final CustomField directionsField, final SearchService searchService, final ApplicationUser searcher, final Option<MessageSet> messageSetOption, final I18nResolver i18nResolver ) {
		final Query query = JqlQueryBuilder.newClauseBuilder()
			.customField( directionsField.getIdAsLong() ).notEq( 0L ) // not EQUALS 0
			.buildQuery();
		
		try {
			final List<Issue> issues = JiraAPI.searchIssueResults( searchService, searcher, query );
			return Option.of( issues );
		} catch( SearchException e ) {
			final Message message = VTE19InternalError.message( Option.of(i18nResolver), "Encountered an exception while querying for a list of issues that have relations: " + e.getMessage() );
			MessageSet.addMessageTo( messageSetOption, message );
			log.debug( message.getMessage() );
			return Option.none();
		}
	}

	/**
	 * Hook called by search after all arguments parsed without error and before the parameters are
	 * built. Subclasses either fix parameter values through the helpers below or record an error,
	 * which then makes search return empty results.
	 */
	protected abstract void applySpecialisation( RelationsParameters.Builder builder, Option<MessageSet> messageSetOption );

	/**
	 * A function with fixed directions refuses a user-supplied direction and reports the fixed
	 * expression. One direction gives "(direction = X)", several give "(direction in (A, B))".
	 * Otherwise it switches the builder to ADDITIVE mode before adding each direction. An empty
	 * set is reported as an internal error.
	 */
	void applyDirectionSpecialisation( RelationsParameters.Builder pb, Option<MessageSet> messageSetOption, EnumSet<Direction> absoluteDirections ) {
		if( pb.hasAnyDirection() ) {
			final String paramExpr =
				"("+
					"direction" +
					(absoluteDirections.size()<=1
						? " = " + absoluteDirections.iterator().next()
						: " in ("+absoluteDirections.stream().map( Direction::toString ).collect( Collectors.joining(", ") )+")"
					) +
				")";
			MessageSet.addMessageTo( messageSetOption, VTE2JqlFunctionUnacceptedFunctionParameter.message( Option.of(f.i18nResolver), getFunctionName(), "direction", paramExpr ) );
		} else if( absoluteDirections.isEmpty() ) {
			MessageSet.addMessageTo( messageSetOption, VTE19InternalError.message( Option.of(f.i18nResolver), "Attempt to apply empty direction specialisation in JQL function "+getFunctionName() ) );
		} else {
			pb.direction( RelationsParameters.Mode.ADDITIVE );
			for( Direction direction : absoluteDirections ) {
				pb.direction( direction );
			}
		}
	}
	
	/**
	 * Same pattern as the direction helper: a user-supplied inclusive value is rejected with the
	 * fixed value shown. Otherwise the fixed value is set.
	 */
	void applyInclusiveSpecialisation( RelationsParameters.Builder pb, Option<MessageSet> messageSetOption, boolean inclusiveValue ) {
		if( pb.hasAnyInclusive() ) {
			MessageSet.addMessageTo( messageSetOption, VTE2JqlFunctionUnacceptedFunctionParameter.message( Option.of(f.i18nResolver), getFunctionName(), "inclusive", "(inclusive = "+inclusiveValue+")" ) );
		} else {
			pb.inclusive( inclusiveValue );
		}
	}

	/**
	 * Turns result flags into at most two warnings. It relies on the soft maximum option being
	 * defined whenever the truncation flag is set.
	 */
	public static void compileWarningMessages( Option<MessageSet> messageSetOption, RelationsResults results, Option<I18nResolver> i18nResolverOption ) {
		if( results.isInsufficientPermissions() ) {
			MessageSet.addMessageTo( messageSetOption, VTW7InsufficientPermissionsTruncation.message( i18nResolverOption ) );
		}
		if( results.isIssueCountSoftMaximumTruncation() ) {
			MessageSet.addMessageTo( messageSetOption, VTW6IssueCountSoftMaximumTruncation.message( i18nResolverOption, results.getIssueCountSoftMaximumOption().get() ) );
		}
	}
	
// JqlFunction ===

	@Nonnull
	@Override
	public JiraDataType getDataType() {
		// Values returned by getValues are issue ids, so the function can stand where an issue is
		// expected.
		return JiraDataTypes.ISSUE;
	}

	@Nonnull
	@Override
	public List<QueryLiteral> getValues(
			@Nonnull final QueryCreationContext queryCreationContext,
			@Nonnull final FunctionOperand operand,
			@Nonnull final TerminalClause terminalClause )
	{
		// Runs without a message set, so search skips its early error returns and any messages are
		// dropped. validate is where they are reported.
		final RelationsResults results = search( Option.none(), queryCreationContext.getApplicationUser(), operand );
		return transformIssueIdsIntoQueryLiterals( operand, results.getIssues() );
	}


	/**
	 * When every artifact type applies, each issue passes without a lookup. Otherwise the issue's
	 * type id is checked against its project's effective types, which the memo caches per project.
	 */
	private static boolean isAnActiveArtifactType( final Issue issue, final RelationsParameters params, MemoizedArtifactTypes memoizedArtifactTypes ) {
		if( params.isArtifactTypesFullComplement() ) {
			return true;
		} else {
			final Collection<String> effectiveArtifactTypes = memoizedArtifactTypes.get( issue.getProjectObject() );
			return effectiveArtifactTypes.contains( issue.getIssueTypeId() );
		}
	}

	/**
	 * True when the issue has at least one traversable link of the effective types on a side whose
	 * direction is active. A side's links are only fetched when that direction is active, and the
	 * outward side is skipped once the inward side matches.
	 */
	private static boolean hasAnyOfTheEffectiveIssueLinkTypes( final Issue issue, final Collection<Long> effectiveIssueLinkTypesOverride, final RelationsParameters params, final IssueLinkManager issueLinkManager ) {
		return
			(
				params.getEffectiveDirections().contains( Direction.INWARD_ISSUE_LINKS )
				&&
				Jira.isAnyIssueLinkTypeTraversable( effectiveIssueLinkTypesOverride, issueLinkManager.getInwardLinks( issue.getId() ) )
			)
			||
			(
				params.getEffectiveDirections().contains( Direction.OUTWARD_ISSUE_LINKS )
				&&
				Jira.isAnyIssueLinkTypeTraversable( effectiveIssueLinkTypesOverride, issueLinkManager.getOutwardLinks( issue.getId() ) )
			)
			;
	}

	/**
	 * Feeds one argument into the builder. A "jql =" argument is unquoted and trimmed and stored
	 * even when empty. The empty-parameter error is only raised when a resolver is given, so
	 * sanitiseOperand, which passes none, never raises it. Any other argument goes through the
	 * ANTLR grammar. The default error listeners are removed so nothing is printed, and the
	 * listener, which receives the parser, records parameters and messages into the builder.
	 */
	public static void parseArg( String arg, final RelationsParameters.Builder builder, final Option<MessageSet> messageSetOption, final String functionName, final Option<I18nResolver> i18nResolverOption ) {
		final Matcher m = JQL_PARAMETER_PATTERN.matcher( arg.trim() );
		if( m.matches() ) {
			final String value = Strings.unquoted( m.group(JQL_PARAMETER_PATTERN_VALUE_GROUP).trim() ).trim();
			if( value.isEmpty() && i18nResolverOption.isDefined() ) {
				MessageSet.addMessageTo( messageSetOption, VTE14JqlFunctionEmptyParameter.message( i18nResolverOption, functionName, "jql", i18nResolverOption.get().getText("vivid.trace.jql-function-parameter.jql.usage") ) );
			}
			builder.jql( value );
		} else {
			final RelationsParameterParser parser = newParser( arg );
			parser.removeErrorListeners();
			final RelationsParametersBuilderListener listener = new RelationsParametersBuilderListener( builder, messageSetOption, functionName, i18nResolverOption, parser );
			final ParseTree tree = parser.parameter();
			final ParseTreeWalker walker = new ParseTreeWalker();
			walker.walk( listener, tree );
		}
	}
	
	private static RelationsParameterParser newParser( String arg ) {
		final ANTLRInputStream input = new CaseInsensitiveANTLRInputStream( arg.trim() );
		final RelationsParameterLexer lexer = new RelationsParameterLexer( input );
		final CommonTokenStream tokens = new CommonTokenStream( lexer );
		return new RelationsParameterParser( tokens );
	}

	/**
	 * All arguments share one builder, so parameters from separate arguments accumulate into a
	 * single parameter set.
	 */
	private static void parseArgs( final List<String> args, final RelationsParameters.Builder builder, final Option<MessageSet> messageSetOption, final String functionName, final I18nResolver i18nResolver ) {
		for( String arg : args ) {
			parseArg( arg, builder, messageSetOption, functionName, Option.of(i18nResolver) );
		}
	}

// ClauseSanitisingJqlFunction ===

	@Nonnull
	@Override
	public FunctionOperand sanitiseOperand(
			ApplicationUser searcher,
			@Nonnull FunctionOperand functionOperand
	)
	{
		// Each argument is parsed on its own into a fresh builder, with no messages, only to
		// classify it. The argument list keeps its order and length.
		final List<String> args = functionOperand.getArgs();
		boolean sanitised = false;
		final List<String> sanitisedArgs = new ArrayList<>( args.size() );
		for( String arg: args ) {
			final RelationsParameters.Builder builder = new RelationsParameters.Builder();
			parseArg( arg, builder, Option.none(), getFunctionName(), Option.none() );
			// For an issue argument that resolves to an issue the searcher may not browse, the
			// argument is replaced by the numeric issue id. Unresolved or browsable issues keep
			// the original text.
			if( builder.hasAnyIssueLiterals() ) {
				final Issue issue = Jira.issueForArg( arg, searcher, true, f.jqlIssueSupport );
				if(
					issue != null &&
					!f.permissionManager.hasPermission( ProjectPermissions.BROWSE_PROJECTS, issue, searcher )
				) {
					// the searcher may not browse this issue, so refer to it by id only
					sanitisedArgs.add( issue.getId().toString() );
					sanitised = true;
				} else {
					sanitisedArgs.add( arg );
				}
			} else if( builder.hasAnyJqlQueries() ) {
				// Only the first JQL query found in this argument is checked. A changed query is
				// re-emitted in the "jql = ..." form that parseArg recognises, while an invalid
				// query is passed through untouched.
				final String jqlQuery = builder.jqlQueries.get(0);
				final SearchService.ParseResult parseResult = f.searchService.parseQuery( searcher, jqlQuery );
				if( parseResult.isValid() ) {
					final Query query = parseResult.getQuery();
					final Query sanitisedQuery = f.searchService.sanitiseSearchQuery( searcher, query );
					if( !query.equals( sanitisedQuery ) ) {
						sanitisedArgs.add( "jql = "+f.searchService.getJqlString( sanitisedQuery ) );
						sanitised = true;
					} else {
						// the JQL has not changed
						sanitisedArgs.add( arg );
					}
				} else {
					// the JQL was not valid
					sanitisedArgs.add( arg );
				}
			} else {
				// no JQL queries
				sanitisedArgs.add( arg );
			}
		}
		// The original operand object is returned unless at least one argument was rewritten.
		return sanitised ? new FunctionOperand( functionOperand.getName(), sanitisedArgs ) : functionOperand;
	}

	/**
	 * Every stage runs in order: parse, specialise, build, check preconditions, then either run
	 * the seed algorithm or scan. Each error check only applies when messages are being collected.
	 */
	private RelationsResults search(
			final Option<MessageSet> messageSetOption,
			final ApplicationUser searcher,
			final FunctionOperand operand
	) {
		final RelationsParameters.Builder builder = new RelationsParameters.Builder();
		parseArgs( operand.getArgs(), builder, messageSetOption, getFunctionName(), f.i18nResolver );
		// Parse errors end the search before the specialisation can add misleading follow-up
		// messages.
		if( messageSetOption.isDefined() && messageSetOption.get().hasMessagesOfTypes( MessageType.ERROR ) ) {
			return RelationsResults.EMPTY_RESULTS;
		}
		
		applySpecialisation( builder, messageSetOption );
		
		final RelationsParameters parsedParameters = builder.build( messageSetOption, searcher, f, getFunctionName() );

		// Violations are added only after build, so the adapter can see the effective directions.
		addViolationsMessageSet( messageSetOption, Option.of( parsedParameters ) );
		if( messageSetOption.isDefined() && messageSetOption.get().hasMessagesOfTypes( MessageType.ERROR ) ) {
			return RelationsResults.EMPTY_RESULTS;
		}

		// Seeds were given but resolved to no issues, for example a query matching nothing. This
		// yields a warning and empty results rather than an error.
		if( parsedParameters.isSeedIssuesSpecified() ) {
			if( !parsedParameters.getSeedIssues().iterator().hasNext() ) {
				MessageSet.addMessageTo( messageSetOption, VTW4JqlFunctionNoSeedIssues.message( Option.of(f.i18nResolver), getFunctionName() ) );
				return RelationsResults.EMPTY_RESULTS;
			} else {
				return relationsAlgorithm.execute( parsedParameters, searcher, f.i18nResolver, false, Option.none(), Option.none(), Option.none() );
			}
		} else {
			final RelationsResults.Builder results = new RelationsResults.Builder();
			
			final CustomField field = DirectionsCFType.getCustomField( f.customFieldManager );
			final Option<List<Issue>> searchResultIssues = allIssuesThatHaveDirections( field, f.searchService, searcher, messageSetOption, f.i18nResolver );
			if( searchResultIssues.isEmpty() ) {
				return RelationsResults.EMPTY_RESULTS;
			}
			
			// LinkedHashSet keeps the search order of the candidate issues while dropping repeated
			// ids.
			final LinkedHashSet<Long> issues = new LinkedHashSet<>();
			// Bitmask of the directions this query allows, compared with each issue's stored value
			// below.
			final int availableDirections = Direction.encode( parsedParameters.getEffectiveDirections() );
			final MemoizedArtifactTypes memoizedArtifactTypes = new MemoizedArtifactTypes( parsedParameters, projectConfigurations );
			final MemoizedIssueLinkTypes memoizedIssueLinkTypes = new MemoizedIssueLinkTypes( parsedParameters, projectConfigurations );
			for( Issue issue: searchResultIssues.get() ) {
				// The field value is read as a Double and truncated to its bit pattern. For
				// example, a stored 5 (bits 101) against an allowed mask of 4 gives 4, so the
				// issue passes. Against a mask of 2 it gives 0, so the issue fails unless all
				// directions are allowed.
				final int directionsValue = ((Double)issue.getCustomFieldValue(field)).intValue();
				if(
					isAnActiveArtifactType( issue, parsedParameters, memoizedArtifactTypes )
					&&
					(
						parsedParameters.isDirectionsFullComplement()
						||
						(directionsValue & availableDirections) != 0
					)
				) {
					// Issue link types only narrow issues whose relations include issue links.
					// Issues related only in other directions pass this filter unchanged.
					final boolean issueHasIssueLinkDirections = (directionsValue & ISSUE_LINK_DIRECTIONS) != 0;
					if(
						!issueHasIssueLinkDirections
						||
						parsedParameters.isIssueLinkTypesFullComplement()
						||
						hasAnyOfTheEffectiveIssueLinkTypes( issue, memoizedIssueLinkTypes.get( issue.getProjectObject() ), parsedParameters, f.issueLinkManager )
					) {
						// Issues the searcher cannot see are left out. Only a lack of permission
						// is remembered, for the truncation warning, and other refusal reasons are
						// dropped silently.
						final Either<Jira.Reason,Issue> x = Jira.getIssueSecure( issue, searcher, false, f.permissionManager );
						if( x.isLeft() ) {
							if( x.getLeft() == Jira.Reason.InsufficientPermissions ) {
								results.noteInsufficientPermissions();
							}
						} else {
							issues.add( issue.getId() );
						}
					}
				}
			}

			return results
			.issues( issues )
			.build();
		}
	}
	
	/**
	 * Wraps each id in a literal tied to the operand. A null collection gives an empty list.
	 */
	private static List<QueryLiteral> transformIssueIdsIntoQueryLiterals(final FunctionOperand operand, final Collection<Long> issues)
	{
		final List<QueryLiteral> queryLiterals = new ArrayList<>();
		if(issues != null)
		{
			for(final Long issue : issues)
			{
				queryLiterals.add(new QueryLiteral(operand, issue));
			}
		}

		return queryLiterals;
	}

	@Nonnull
	@Override
	public com.atlassian.jira.util.MessageSet validate(
			final ApplicationUser searcher,
			@Nonnull final FunctionOperand functionOperand,
			@Nonnull final TerminalClause terminalClause
	) {
		// When precondition errors already exist, only those are reported and no search runs. The
		// adapter then has no parameters, so it adds no deactivation warnings. Otherwise the full
		// search runs with messages collected, followed by the result warnings.
		final MessageSet messageSet = new MessageSet();
		final Option<MessageSet> messageSetOption = Option.of( messageSet );
		if( addOnPreconditions.hasViolationsOfTypes( MessageType.ERROR ) ) {
			messageSet.addAll( addOnPreconditions.getViolationsOfTypes( new JqlMessageReportingAdapter( addOnLicensing, f, getFunctionName(), Option.none() ), MessageType.ERROR ) );
		} else {
			RelationsResults results = search( messageSetOption, searcher, functionOperand );
			compileWarningMessages( messageSetOption, results, Option.of(f.i18nResolver) );
		}
		return Jira.toJiraMessageSet( messageSetOption.get() );
	}


}
