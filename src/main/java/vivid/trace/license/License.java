/*
 * A common view of a license whatever its source, implemented by the Marketplace adapter and the
 * Vivid-issued license so that AddOnLicensing can report on either through the same calls.
 */
package vivid.trace.license;

import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import org.joda.time.DateTime;

import vivid.lib.messages.MessageSet;
import vivid.license.LicenseType;
import vivid.trace.components.AddOnInformation;

public interface License {
	/**
	 * Optional facts are vavr Options, where none means the license does not carry that fact.
	 */
	Option<LicenseType> getLicenseType();
	Option<DateTime> getMaintenanceExpiryDate();
	String getOrganization();
	DateTime getIssueDate();
	MessageSet getStatusMessages(
			I18nResolver i18nResolver,
			DateTimeFormatterFactory dateTimeFormatterFactory,
			AddOnInformation addOnInformation);
	String getIssuer(I18nResolver i18nResolver);
	Option<String> getRawLicenseKeyOptional();
	Option<String> getSupportEntitlementNumber();
	boolean isValid();
}
