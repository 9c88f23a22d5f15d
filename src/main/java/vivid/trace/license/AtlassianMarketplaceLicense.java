/*
 * Adapts a Marketplace plugin license from the plugin license manager to the License interface,
 * delegating validity, dates, organization and support entitlement number to it. UPM Option values
 * are converted to vavr Options, and Atlassian license types are mapped onto the add-on's own
 * enumeration.
 */
package vivid.trace.license;

import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.entity.LicenseType;
import com.atlassian.upm.api.license.entity.PluginLicense;

import io.vavr.collection.HashMap;
import io.vavr.collection.Map;
import io.vavr.control.Option;

import org.joda.time.DateTime;

import vivid.lib.Strings;
import vivid.lib.jira.Jira;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.trace.components.AddOnInformation;

/**
 * Helper class to reduce the enumerations of Atlassian license facts to Vivid equivalents
 */
public class AtlassianMarketplaceLicense implements License {
	
	private final ApplicationProperties applicationProperties;
	private final PluginLicense license;
	
	AtlassianMarketplaceLicense(
			final ApplicationProperties applicationProperties,
			final PluginLicense license) {
		this.applicationProperties = applicationProperties;
		this.license = license;
	}
	
	/**
	 * TESTING maps to TRIAL, and the other listed types keep their names; any type not listed
	 * falls to the default in getLicenseType.
	 */
	private static final Map<LicenseType,vivid.license.LicenseType> BY_ATLASSIAN_LICENSE_TYPE = HashMap.of(
			LicenseType.ACADEMIC,      vivid.license.LicenseType.ACADEMIC,
			LicenseType.COMMERCIAL,    vivid.license.LicenseType.COMMERCIAL,
			LicenseType.DEMONSTRATION, vivid.license.LicenseType.DEMONSTRATION,
			LicenseType.NON_PROFIT,    vivid.license.LicenseType.NON_PROFIT,
			LicenseType.OPEN_SOURCE,   vivid.license.LicenseType.OPEN_SOURCE,
			LicenseType.TESTING,       vivid.license.LicenseType.TRIAL);
	
	@Override
	public Option<vivid.license.LicenseType> getLicenseType() {
		// An Atlassian type missing from the map reports COMMERCIAL, so this never returns none.
		return BY_ATLASSIAN_LICENSE_TYPE.get(license.getLicenseType()).orElse(Option.of(vivid.license.LicenseType.COMMERCIAL));
	}
	
	@Override
	public Option<DateTime> getMaintenanceExpiryDate() {
		return toOptional(license.getMaintenanceExpiryDate());
	}
	
	@Override
	public String getOrganization() {
		return license.getOrganization().getName();
	}
	
	@Override
	public DateTime getIssueDate() {
		return license.getPurchaseDate();
	}
	
	@Override
	public MessageSet getStatusMessages(
			I18nResolver i18nResolver,
			DateTimeFormatterFactory dateTimeFormatterFactory,
			AddOnInformation addOnInformation) {
		// Always a single message: INFO when the license is valid, ERROR otherwise. Each carries a
		// supplementary HTML detail linking to the UPM page for this add-on, and the trailing </a>
		// argument closes the link that htmlA opens.
		return MessageSet.of(
				(isValid()
					? new Message.MessageBuilder(
							MessageType.INFO,
							i18nResolver.getText("vivid.trace.phrase.valid"))
					: new Message.MessageBuilder(
							MessageType.ERROR,
							i18nResolver.getText("vivid.trace.phrase.invalid")))
						.addDetail(
								"supplementary-message",
								i18nResolver.getText(
										"vivid.trace.addon-licensing.summary.valid-atlassian-marketplace-issued.html",
										i18nResolver.getText("vivid.trace.phrase.upm"),
										Strings.htmlA(Jira.upmUrl(applicationProperties, "vivid.trace")),
										"</a>"))
						.build());
	}
	
	@Override
	public String getIssuer(I18nResolver i18nResolver) {
		return i18nResolver.getText("vivid.trace.phrase.atlassian-marketplace");
	}
	
	@Override
	public Option<String> getRawLicenseKeyOptional() {
		// No raw key is exposed for Marketplace licenses, so this always returns none.
		return Option.none();
	}
	
	@Override
	public Option<String> getSupportEntitlementNumber() {
		return toOptional(license.getSupportEntitlementNumber());
	}
	
	@Override
	public boolean isValid() {
		return license.isValid();
	}
	
	/**
	 * Rewraps a UPM Option as a vavr Option. A defined value goes through Option.of, so a null
	 * inside becomes none.
	 */
	private <T> Option<T> toOptional(com.atlassian.upm.api.util.Option<T> fromOption) {
		return fromOption.isDefined()
				? Option.of(fromOption.get())
				: Option.none();
	}
}
