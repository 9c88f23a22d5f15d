/*
 * Specialises the relations function so that seed issues are mandatory and results always exclude
 * the seeds themselves, with inclusive fixed to false.
 */
package vivid.trace.jql;

import io.vavr.control.Option;

import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE13JqlFunctionRequiresSeedIssues;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.ProjectConfigurations;
import vivid.trace.license.AddOnLicensing;

public class RelatesWithFunction
	extends AbstractRelationsFunction
{

	protected RelatesWithFunction(
			final AddOnLicensing addOnLicensing,
			final AddOnPreconditions addOnPreconditions, final Factory f,
			final ProjectConfigurations projectConfiguration,
			final RelationsAlgorithm relationsAlgorithm
	)
	{
		super( addOnLicensing, addOnPreconditions, f, projectConfiguration, relationsAlgorithm );
	}
	
	@Override
	protected void applySpecialisation(final RelationsParameters.Builder builder,
		final Option<MessageSet> messageSetOption)
	{
		// A missing seed records an error. Parameters are still built, but search then returns
		// empty results. A user-supplied inclusive value is rejected.
		if( !builder.hasAnySeedIssues() ) {
			MessageSet.addMessageTo( messageSetOption, VTE13JqlFunctionRequiresSeedIssues.message( Option.of(f.i18nResolver), getFunctionName() ) );
		} else {
			applyInclusiveSpecialisation( builder, messageSetOption, false );
		}
	}

	/**
	 * Accepts zero arguments, so the missing-seed case is reported by applySpecialisation instead.
	 */
	public int getMinimumNumberOfExpectedArguments() {
		return 0;
	}

}
