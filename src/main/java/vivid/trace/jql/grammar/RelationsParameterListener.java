package vivid.trace.jql.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link RelationsParameterParser}.
 */
public interface RelationsParameterListener extends ParseTreeListener {
	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.ArtifactTypeParameterContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterArtifactTypeParameter(RelationsParameterParser.ArtifactTypeParameterContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.ArtifactTypeParameterContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitArtifactTypeParameter(RelationsParameterParser.ArtifactTypeParameterContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.DirectionParameterContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterDirectionParameter(RelationsParameterParser.DirectionParameterContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.DirectionParameterContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitDirectionParameter(RelationsParameterParser.DirectionParameterContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.DistanceParameterContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterDistanceParameter(RelationsParameterParser.DistanceParameterContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.DistanceParameterContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitDistanceParameter(RelationsParameterParser.DistanceParameterContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.InclusiveParameterContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterInclusiveParameter(RelationsParameterParser.InclusiveParameterContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.InclusiveParameterContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitInclusiveParameter(RelationsParameterParser.InclusiveParameterContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.IssueLinkTypeParameterContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterIssueLinkTypeParameter(RelationsParameterParser.IssueLinkTypeParameterContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.IssueLinkTypeParameterContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitIssueLinkTypeParameter(RelationsParameterParser.IssueLinkTypeParameterContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.IssueParameterContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterIssueParameter(RelationsParameterParser.IssueParameterContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.IssueParameterContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitIssueParameter(RelationsParameterParser.IssueParameterContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.JqlParameterContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterJqlParameter(RelationsParameterParser.JqlParameterContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.JqlParameterContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitJqlParameter(RelationsParameterParser.JqlParameterContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.ProjectConfigParameterContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterProjectConfigParameter(RelationsParameterParser.ProjectConfigParameterContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.ProjectConfigParameterContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitProjectConfigParameter(RelationsParameterParser.ProjectConfigParameterContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.ArtifactTypeAdditiveContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterArtifactTypeAdditive(RelationsParameterParser.ArtifactTypeAdditiveContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.ArtifactTypeAdditiveContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitArtifactTypeAdditive(RelationsParameterParser.ArtifactTypeAdditiveContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.ArtifactTypeSubtractiveContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterArtifactTypeSubtractive(RelationsParameterParser.ArtifactTypeSubtractiveContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.ArtifactTypeSubtractiveContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitArtifactTypeSubtractive(RelationsParameterParser.ArtifactTypeSubtractiveContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.ArtifacttypesContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterArtifacttypes(RelationsParameterParser.ArtifacttypesContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.ArtifacttypesContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitArtifacttypes(RelationsParameterParser.ArtifacttypesContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.ArtifacttypeContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterArtifacttype(RelationsParameterParser.ArtifacttypeContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.ArtifacttypeContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitArtifacttype(RelationsParameterParser.ArtifacttypeContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.DirectionAdditiveContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterDirectionAdditive(RelationsParameterParser.DirectionAdditiveContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.DirectionAdditiveContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitDirectionAdditive(RelationsParameterParser.DirectionAdditiveContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.DirectionSubtractiveContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterDirectionSubtractive(RelationsParameterParser.DirectionSubtractiveContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.DirectionSubtractiveContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitDirectionSubtractive(RelationsParameterParser.DirectionSubtractiveContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.DirectionsContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterDirections(RelationsParameterParser.DirectionsContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.DirectionsContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitDirections(RelationsParameterParser.DirectionsContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.DirectionInwardContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterDirectionInward(RelationsParameterParser.DirectionInwardContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.DirectionInwardContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitDirectionInward(RelationsParameterParser.DirectionInwardContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.DirectionOutwardContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterDirectionOutward(RelationsParameterParser.DirectionOutwardContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.DirectionOutwardContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitDirectionOutward(RelationsParameterParser.DirectionOutwardContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.DirectionParentsContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterDirectionParents(RelationsParameterParser.DirectionParentsContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.DirectionParentsContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitDirectionParents(RelationsParameterParser.DirectionParentsContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.DirectionSubtasksContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterDirectionSubtasks(RelationsParameterParser.DirectionSubtasksContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.DirectionSubtasksContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitDirectionSubtasks(RelationsParameterParser.DirectionSubtasksContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.Distance_pContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterDistance_p(RelationsParameterParser.Distance_pContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.Distance_pContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitDistance_p(RelationsParameterParser.Distance_pContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.InclusiveYesContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterInclusiveYes(RelationsParameterParser.InclusiveYesContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.InclusiveYesContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitInclusiveYes(RelationsParameterParser.InclusiveYesContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.InclusiveNoContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterInclusiveNo(RelationsParameterParser.InclusiveNoContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.InclusiveNoContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitInclusiveNo(RelationsParameterParser.InclusiveNoContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.IssueLinkTypeAdditiveContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterIssueLinkTypeAdditive(RelationsParameterParser.IssueLinkTypeAdditiveContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.IssueLinkTypeAdditiveContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitIssueLinkTypeAdditive(RelationsParameterParser.IssueLinkTypeAdditiveContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.IssueLinkTypeSubtractiveContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterIssueLinkTypeSubtractive(RelationsParameterParser.IssueLinkTypeSubtractiveContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.IssueLinkTypeSubtractiveContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitIssueLinkTypeSubtractive(RelationsParameterParser.IssueLinkTypeSubtractiveContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.IssuelinktypesContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterIssuelinktypes(RelationsParameterParser.IssuelinktypesContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.IssuelinktypesContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitIssuelinktypes(RelationsParameterParser.IssuelinktypesContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.IssuelinktypeContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterIssuelinktype(RelationsParameterParser.IssuelinktypeContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.IssuelinktypeContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitIssuelinktype(RelationsParameterParser.IssuelinktypeContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.Issue_pContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterIssue_p(RelationsParameterParser.Issue_pContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.Issue_pContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitIssue_p(RelationsParameterParser.Issue_pContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.Jql_pContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterJql_p(RelationsParameterParser.Jql_pContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.Jql_pContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitJql_p(RelationsParameterParser.Jql_pContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.JqlqueryContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterJqlquery(RelationsParameterParser.JqlqueryContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.JqlqueryContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitJqlquery(RelationsParameterParser.JqlqueryContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.ProjectConfigApplyContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterProjectConfigApply(RelationsParameterParser.ProjectConfigApplyContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.ProjectConfigApplyContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitProjectConfigApply(RelationsParameterParser.ProjectConfigApplyContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.ProjectConfigIgnoreContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterProjectConfigIgnore(RelationsParameterParser.ProjectConfigIgnoreContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.ProjectConfigIgnoreContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitProjectConfigIgnore(RelationsParameterParser.ProjectConfigIgnoreContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.NovalContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterNoval(RelationsParameterParser.NovalContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.NovalContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitNoval(RelationsParameterParser.NovalContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.StringContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterString(RelationsParameterParser.StringContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.StringContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitString(RelationsParameterParser.StringContext ctx);

	/**
	 * Enter a parse tree of type {@link RelationsParameterParser.YesvalContext}.
	 *
	 * @param ctx the parse tree
	 */
	void enterYesval(RelationsParameterParser.YesvalContext ctx);

	/**
	 * Exit a parse tree of type {@link RelationsParameterParser.YesvalContext}.
	 *
	 * @param ctx the parse tree
	 */
	void exitYesval(RelationsParameterParser.YesvalContext ctx);
}
