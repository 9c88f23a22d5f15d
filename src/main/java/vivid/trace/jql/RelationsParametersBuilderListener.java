/*
 * Builds one argument's parameters by forwarding each parse event to the shared builder: mode
 * callbacks pass ADDITIVE or SUBTRACTIVE, and value callbacks pass directions, type names,
 * distance, issue, query, inclusive and projectConfig settings. The constructor pulls the
 * character stream out of the parser and attaches an error listener, so the parser must already
 * hold its token stream and the listener must exist before parsing. Several parser errors for the
 * same argument collapse into one message through the reported flag. Text that must keep its
 * spacing, such as the JQL query, is cut straight from that character stream.
 */
package vivid.trace.jql;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.Interval;

import vivid.lib.Strings;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE2JqlFunctionUnacceptedFunctionParameter;
import vivid.trace.customfield.Direction;
import vivid.trace.jql.grammar.RelationsParameterBaseListener;
import vivid.trace.jql.grammar.RelationsParameterParser;

/**
 * Turns the parse events of one function argument into calls on a RelationsParameters.Builder.
 * An argument that does not parse is reported once, as a coded error message.
 */
public class RelationsParametersBuilderListener
		extends RelationsParameterBaseListener
{
	private final RelationsParameters.Builder builder;
	private final Option<MessageSet> messageSetOption;
	private final String functionName;
	private final Option<I18nResolver> i18nResolverOption;
	/**
	 * The lexer's character stream, from which text is cut by character index, so spacing between
	 * tokens survives.
	 */
	private final CharStream input;
	/**
	 * Set by the first syntax error; every later error for this argument is dropped, because one
	 * argument yields one message.
	 */
	private boolean syntaxErrorReported = false;

	RelationsParametersBuilderListener(
			final RelationsParameters.Builder builder,
			final Option<MessageSet> messageSetOption,
			final String functionName,
			final Option<I18nResolver> i18nResolverOption,
			final RelationsParameterParser parser
	)
	{
		this.builder = builder;
		this.messageSetOption = messageSetOption;
		this.functionName = functionName;
		this.i18nResolverOption = i18nResolverOption;
		// Parser, then its token stream, then the lexer, then the lexer's input; this needs a
		// parser that already has a token stream.
		this.input = parser.getInputStream().getTokenSource().getInputStream();
		// Registered before parsing starts, so syntax errors reach the message set.
		parser.addErrorListener( new BaseErrorListener() {
			@Override
			public void syntaxError( Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e ) {
				// Only the parser's message is used: position and offending symbol are ignored
				// because the whole argument is echoed instead.
				reportSyntaxError( msg );
			}
		} );
	}

	/**
	 * The argument is echoed as written, with the parser's own description of the problem.
	 */
	private void reportSyntaxError( final String detail ) {
		if( syntaxErrorReported ) {
			return;
		}
		syntaxErrorReported = true;
		// Interval 0 to size−1 spans the entire argument, e.g. 12 characters give 0..11.
		final String arg = input.getText( Interval.of( 0, input.size() - 1 ) );
		// functionName names the caller in the message; the REST graph resource passes its
		// resource path here.
		MessageSet.addMessageTo( messageSetOption, VTE2JqlFunctionUnacceptedFunctionParameter.message( i18nResolverOption, functionName, arg, detail ) );
	}

	/**
	 * Quoted text loses its quotes; anything else is taken as written.
	 */
	private static String value( final RelationsParameterParser.StringContext ctx ) {
		return Strings.unquoted( ctx.getText() );
	}

	@Override
	public void enterArtifactTypeAdditive( final RelationsParameterParser.ArtifactTypeAdditiveContext ctx ) {
		builder.artifactType( RelationsParameters.Mode.ADDITIVE );
	}

	@Override
	public void enterArtifactTypeSubtractive( final RelationsParameterParser.ArtifactTypeSubtractiveContext ctx ) {
		builder.artifactType( RelationsParameters.Mode.SUBTRACTIVE );
	}

	@Override
	public void enterArtifacttype( final RelationsParameterParser.ArtifacttypeContext ctx ) {
		builder.artifactType( value( ctx.string() ) );
	}

	@Override
	public void enterDirectionAdditive( final RelationsParameterParser.DirectionAdditiveContext ctx ) {
		builder.direction( RelationsParameters.Mode.ADDITIVE );
	}

	@Override
	public void enterDirectionSubtractive( final RelationsParameterParser.DirectionSubtractiveContext ctx ) {
		builder.direction( RelationsParameters.Mode.SUBTRACTIVE );
	}

	@Override
	public void enterDirectionInward( final RelationsParameterParser.DirectionInwardContext ctx ) {
		builder.direction( Direction.INWARD_ISSUE_LINKS );
	}

	@Override
	public void enterDirectionOutward( final RelationsParameterParser.DirectionOutwardContext ctx ) {
		builder.direction( Direction.OUTWARD_ISSUE_LINKS );
	}

	@Override
	public void enterDirectionParents( final RelationsParameterParser.DirectionParentsContext ctx ) {
		builder.direction( Direction.PARENTS );
	}

	@Override
	public void enterDirectionSubtasks( final RelationsParameterParser.DirectionSubtasksContext ctx ) {
		builder.direction( Direction.SUBTASKS );
	}

	@Override
	public void enterDistance_p( final RelationsParameterParser.Distance_pContext ctx ) {
		builder.distance( value( ctx.string() ) );
	}

	@Override
	public void enterInclusiveYes( final RelationsParameterParser.InclusiveYesContext ctx ) {
		builder.inclusive( true );
	}

	@Override
	public void enterInclusiveNo( final RelationsParameterParser.InclusiveNoContext ctx ) {
		builder.inclusive( false );
	}

	@Override
	public void enterIssueLinkTypeAdditive( final RelationsParameterParser.IssueLinkTypeAdditiveContext ctx ) {
		builder.issueLinkType( RelationsParameters.Mode.ADDITIVE );
	}

	@Override
	public void enterIssueLinkTypeSubtractive( final RelationsParameterParser.IssueLinkTypeSubtractiveContext ctx ) {
		builder.issueLinkType( RelationsParameters.Mode.SUBTRACTIVE );
	}

	@Override
	public void enterIssuelinktype( final RelationsParameterParser.IssuelinktypeContext ctx ) {
		builder.issueLinkType( value( ctx.string() ) );
	}

	@Override
	public void enterIssue_p( final RelationsParameterParser.Issue_pContext ctx ) {
		// Unlike the other values, the issue text is not unquoted and is passed on as the parser
		// joined it.
		builder.issue( ctx.getText() );
	}

	/**
	 * The query is cut from the input as written, spaces and case kept, and unquoted as in
	 * AbstractRelationsFunction.parseArg. A query that did not parse has no stop token and is
	 * left out; its syntax error is reported.
	 */
	@Override
	public void enterJqlquery( final RelationsParameterParser.JqlqueryContext ctx ) {
		// Besides a missing stop token, a stop index below the start index means the rule matched
		// no characters, e.g. start 10 and stop 9, so nothing is set.
		if( ctx.getStop() != null && ctx.getStop().getStopIndex() >= ctx.getStart().getStartIndex() ) {
			final String query = input.getText( Interval.of( ctx.getStart().getStartIndex(), ctx.getStop().getStopIndex() ) );
			// Trimmed, unquoted, then trimmed again, e.g. ` "a = 1 " ` → `"a = 1 "` → `a = 1 ` →
			// `a = 1`.
			builder.jql( Strings.unquoted( query.trim() ).trim() );
		}
	}

	@Override
	public void enterProjectConfigApply( final RelationsParameterParser.ProjectConfigApplyContext ctx ) {
		builder.projectConfig( true );
	}

	@Override
	public void enterProjectConfigIgnore( final RelationsParameterParser.ProjectConfigIgnoreContext ctx ) {
		builder.projectConfig( false );
	}
}
