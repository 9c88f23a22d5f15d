/*
 * Turns add-on precondition violations into messages for a named JQL function. It reports license
 * errors, an invalid directions custom field, and warnings that issue linking or sub-tasks are
 * deactivated. The two deactivation warnings are only added when the parsed parameters use a
 * direction that depends on that feature. Without parameters they are never added.
 */
package vivid.trace.jql;

import com.atlassian.sal.api.ApplicationProperties;

import io.vavr.control.Option;

import java.util.EnumSet;

import vivid.lib.messages.MessageFormat;
import vivid.lib.messages.MessageReportingAdapter;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.lib.messages.VTE16DirectionsCustomFieldInvalid;
import vivid.lib.messages.VTE17LicenseInvalid;
import vivid.lib.messages.VTW1JqlFunctionIssueLinkingDeactivated;
import vivid.lib.messages.VTW2JqlFunctionSubTasksDeactivated;
import vivid.trace.components.Factory;
import vivid.trace.customfield.Direction;
import vivid.trace.license.AddOnLicensing;
import vivid.trace.license.License;

public class JqlMessageReportingAdapter
	implements MessageReportingAdapter
{
	private final AddOnLicensing addOnLicensing;
	private final Factory f;
	private final String functionName;
	private final Option<RelationsParameters> relationsParametersOption;

	JqlMessageReportingAdapter(
			final AddOnLicensing addOnLicensing,
			final Factory f,
			final String functionName,
			final Option<RelationsParameters> relationsParametersOption
	)
	{
		this.addOnLicensing = addOnLicensing;
		this.f = f;
		this.functionName = functionName;
		this.relationsParametersOption = relationsParametersOption;
	}
	
	@Override
	public void reportAddOnUnlicensed( final MessageSet messageSet, boolean hasAnyJiraGlobalAdminPermission ) {
		// With no active license, the detail is the "license not found" text. Otherwise it is the
		// license's own ERROR status messages joined by newlines.
		final Option<? extends License> licenseOption = addOnLicensing.getActiveLicense( f.i18nResolver );
		final String errorDetail;
		if( licenseOption.isEmpty() ) {
			// No license exists.
			errorDetail = f.i18nResolver.getText( "vivid.trace.phrase.license-not-found" );
		} else {
			// A license exists; report its error status messages.
			final License license = licenseOption.get();
			final MessageSet statusMessages = license.getStatusMessages( f.i18nResolver, f.dateTimeFormatterFactory, f.addOnInformation );
			errorDetail = statusMessages.joinMessagesOfTypes( "\n", MessageType.ERROR );
		}
		messageSet.add( VTE17LicenseInvalid.messageWithLicenseError( f.i18nResolver, errorDetail ) );
	}
	
	@Override
	public void reportDirectionsCustomFieldInvalid( final MessageSet messageSet, boolean hasAnyJiraGlobalAdminPermission ) {
		// The global-admin flag is passed through so the message can vary with the searcher's
		// permission, and it is rendered as HTML.
		messageSet.add( VTE16DirectionsCustomFieldInvalid.message( Option.of(f.i18nResolver), hasAnyJiraGlobalAdminPermission, MessageFormat.HTML, f.applicationProperties ) );
	}
	
	@Override
	public void reportIssueLinkingDeactivated( final MessageSet messageSet, ApplicationProperties applicationProperties ) {
		// The warning is only relevant when the query follows issue links in either direction.
		if( isInEffectiveDirections( Direction.INWARD_ISSUE_LINKS, Direction.OUTWARD_ISSUE_LINKS ) ) {
			messageSet.add( VTW1JqlFunctionIssueLinkingDeactivated.message( Option.of(f.i18nResolver), functionName ) );
		}
	}
	
	@Override
	public void reportSubTasksDisabled( final MessageSet messageSet, ApplicationProperties applicationProperties ) {
		// The warning is only relevant when the query follows parent or sub-task relations.
		if( isInEffectiveDirections( Direction.PARENTS, Direction.SUBTASKS ) ) {
			messageSet.add( VTW2JqlFunctionSubTasksDeactivated.message( Option.of(f.i18nResolver), functionName ) );
		}
	}
	
	/**
	 * True if any of the given directions is effective. It returns false when no parameters were
	 * supplied, which suppresses both deactivation warnings.
	 */
	private boolean isInEffectiveDirections( Direction... directions ) {
		if( relationsParametersOption.isEmpty() ) {
			return false;
		}
		final EnumSet<Direction> effectiveDirections = relationsParametersOption.get().getEffectiveDirections();
		for( Direction d : directions ) {
			if( effectiveDirections.contains( d ) ) {
				return true;
			}
		}
		return false;
	}
	
	
}
