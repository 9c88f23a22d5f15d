/*
 * Determines which license is in force for the add-on and reports on it. A Vivid-issued key stored
 * in the add-on configuration is parsed against the largest Jira user tier found in the host's
 * licenses. The Marketplace license from the plugin license manager is used only when no such key
 * is stored. Setting a key parses it first and stores its reformatted text only on success.
 * licensingStatus resolves the active license once, wraps it with the factory in a context, and
 * hands that context to two keyed providers that build validity messages and license details.
 */
package vivid.trace.license;

import com.atlassian.application.api.ApplicationKey;
import com.atlassian.jira.application.ApplicationKeys;
import com.atlassian.jira.bc.license.JiraLicenseService;
import com.atlassian.jira.license.LicenseDetails;
import com.atlassian.jira.license.LicensedApplications;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

import io.vavr.collection.HashSet;
import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;

import vivid.lib.jira.Jira;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageFormat;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.lib.messages.VTE17LicenseInvalid;
import vivid.license.LicenseType;
import vivid.license.Licensing;
import vivid.polypara.annotation.Constant;
import vivid.trace.components.AddOnConfiguration;
import vivid.trace.components.Factory;
import vivid.trace.components.Providers;
import vivid.trace.components.Providers.Provider;

@Named
public class AddOnLicensing {
	
	@Constant public static final String LICENSE_KEY = "license";
	
	private final AddOnConfiguration addOnConfiguration;
	private final ApplicationProperties applicationProperties;
	private final Factory f;
	private final JiraLicenseService jiraLicenseService;
	private final PluginLicenseManager pluginLicenseManager;

	@Inject
	public AddOnLicensing(
			AddOnConfiguration addOnConfiguration,
			@ComponentImport final ApplicationProperties applicationProperties,
			final Factory factory,
			@ComponentImport JiraLicenseService jiraLicenseService,
			@ComponentImport final PluginLicenseManager pluginLicenseManager) {
		this.addOnConfiguration = addOnConfiguration;
		this.applicationProperties = applicationProperties;
		this.f = factory;
		this.jiraLicenseService = jiraLicenseService;
		// Only the plugin license manager is checked for null, so a missing manager fails
		// construction at once rather than at the first lookup in getActiveLicense.
		this.pluginLicenseManager = Objects.requireNonNull(pluginLicenseManager);
	}
	
	/**
	 * A Vivid-issued license takes precedence over an Atlassian Marketplace license.
	 */
	public Option<License> getActiveLicense(I18nResolver i18nResolver) {
		Option<VividIssuedLicense> vividIssuedLicense = getVividIssuedLicense(i18nResolver);
		if (vividIssuedLicense.isDefined()) {
			return Option.of(vividIssuedLicense.get());
		} else {
			// The plugin license manager returns the UPM Option type, so it is tested and
			// unwrapped here before the result is rewrapped as a vavr Option.
			com.atlassian.upm.api.util.Option<PluginLicense> atlassianIssuedLicense = pluginLicenseManager.getLicense();
			if (atlassianIssuedLicense.isDefined()) {
				return Option.of(new AtlassianMarketplaceLicense(applicationProperties, atlassianIssuedLicense.get()));
			} else {
				return Option.none();
			}
		}
	}
	
	/**
	 * Parses the stored key, if any, passing the current Jira user tier and the resolver; returns
	 * none when the configuration holds no key.
	 */
	private Option<VividIssuedLicense> getVividIssuedLicense(
			I18nResolver i18nResolver) {
		Option<String> license = addOnConfiguration.getVividIssuedLicense();
		if (license.isDefined()) {
			String rawLicenseKey = license.get();
			
			return Option.of(VividIssuedLicense
					.fromRawLicenseKey(
							rawLicenseKey,
							jiraActiveUserTier(),
							Option.of(i18nResolver),
							VividIssuedLicense.vividIssuedLicenseFactory)
					.get());
		} else {
			return Option.none();
		}
	}
	
	/**
	 * False when no license is found at all, otherwise the active license's own validity. A stored
	 * Vivid key therefore decides the result even when a valid Marketplace license also exists.
	 */
	public boolean isAddOnLicenseValid(I18nResolver i18nResolver) {
		Option<? extends License> licenseOptional = getActiveLicense(i18nResolver);
		return licenseOptional.isDefined() && licenseOptional.get().isValid();
	}
	
	/**
	 * Only these Jira applications count toward the user tier; any other licensed application key
	 * is ignored.
	 */
	private static final HashSet<ApplicationKey> KNOWN_JIRA_APPLICATION_KEYS = HashSet.of(
			ApplicationKeys.CORE,
			ApplicationKeys.SERVICE_DESK,
			ApplicationKeys.SOFTWARE);
	
	/**
	 * Scans every Jira license and every licensed application among the known keys, keeping the
	 * largest user limit. A limit of -1 means unlimited and returns Integer.MAX_VALUE at once, the
	 * same value as UNLIMITED_USERS. For example, Core at 25 and Software at 100 gives Some(100);
	 * with no known application licensed the result is none.
	 */
	public Option<Integer> jiraActiveUserTier() {
		Option<Integer> maxUserLimit = Option.none();
		
		for (LicenseDetails licenseDetails : jiraLicenseService.getLicenses()) {
			LicensedApplications licensedApplications = licenseDetails.getLicensedApplications();
			for (ApplicationKey applicationKey : licensedApplications.getKeys()) {
				if (KNOWN_JIRA_APPLICATION_KEYS.contains(applicationKey)) {
					int userLimit = licensedApplications.getUserLimit(applicationKey);
					if (userLimit == -1) {
						// unlimited user JIRA instances
						return Option.of(Integer.MAX_VALUE);
					} else {
						// getOrElse(0) seeds the first comparison, so a first limit of 25 becomes
						// Some(25) and a later 10 leaves it unchanged.
						maxUserLimit = Option.of(Math.max(
								maxUserLimit.getOrElse(0),
								userLimit));
					}
				}
			}
		}
		return maxUserLimit;
	}
	
	/**
	 * Remove any current Vivid-issued license
	 */
	public void removeVividIssuedLicense() {
		// Once cleared, getActiveLicense falls back to the Marketplace license, if there is one.
		addOnConfiguration.removeVividIssuedLicense();
	}
	
	/**
	 * Set the Vivid-issued license to the one provided
	 *     <ul>
	 *         <li>it must be a valid Vivid-issued license</li>
	 *     </ul>
	 */
	public Either<Message, VividIssuedLicense> setVividIssuedLicense(
			String rawLicenseKey,
			I18nResolver i18nResolver) {
		// The Either is returned unchanged whether or not parsing succeeded, so on failure the
		// caller receives the Left message and nothing is stored.
		Either<Message, VividIssuedLicense> license = VividIssuedLicense
				.fromRawLicenseKey(
						rawLicenseKey,
						jiraActiveUserTier(),
						Option.of(i18nResolver),
						VividIssuedLicense.vividIssuedLicenseFactory);
		if (license.isRight()) {
			// Only a successfully parsed key is stored, and it is stored in reformatted form
			// rather than as typed.
			addOnConfiguration.setVividIssuedLicense(Licensing.reformatRawLicenseKey(rawLicenseKey));
		}
		return license;
	}
	
	/**
	 * Per-call bundle shared by both providers: the factory for i18n and date formatting, plus the
	 * license resolved once in licensingStatus.
	 */
	private static class MyContext {
		private final Factory f;
		private final Option<License> licenseOptional;
		private MyContext(
				final Factory f,
				final Option<License> licenseOptional) {
			this.f = f;
			this.licenseOptional = licenseOptional;
		}
	}
	
	/**
	 * Sentinel user count matching the Integer.MAX_VALUE that jiraActiveUserTier returns for
	 * unlimited instances.
	 */
	@Constant public static final int UNLIMITED_USERS = Integer.MAX_VALUE;
	
	/**
	 * Keys of the details map that LICENSE_DETAILS_PROVIDER builds for a Vivid-issued license.
	 */
	@Constant private static final String VIVID_ISSUED_LICENSE_SUPPLIER_KEY = "supplier";
	@Constant private static final String VIVID_ISSUED_LICENSE_ORGANIZATION_KEY = "organization";
	@Constant private static final String VIVID_ISSUED_LICENSE_PURCHASE_KEY = "purchase-date";
	@Constant private static final String VIVID_ISSUED_LICENSE_SUPPORT_ENTITLEMENT_NUMBER_KEY = "support-entitlement-number";
	@Constant private static final String VIVID_ISSUED_LICENSE_LICENSE_TYPE_KEY = "license-type";
	@Constant private static final String VIVID_ISSUED_LICENSE_RAW_LICENSE_KEY_KEY = "raw-license-key";
	@Constant private static final String VIVID_ISSUED_LICENSE_CHARACTERIZATION_KEY = "characterization";
	@Constant private static final String VIVID_ISSUED_LICENSE_STATUS_MESSAGES_KEY = "status-messages";
	
	/**
	 * Builds a one-line summary of user count and type through the details.type message. If the
	 * license cannot yield a user tier, the fixed text UNKNOWN LICENSE is returned. A tier equal
	 * to UNLIMITED_USERS prints as Unlimited, and a license with no type is described as
	 * commercial.
	 */
	private static String licenseCharacterization(Factory f, VividIssuedLicense license) {
		Either<Message, Integer> jiraUserTier = license.getJiraUserTier(Option.of(f.i18nResolver));
		if (jiraUserTier.isLeft()) {
			return "UNKNOWN LICENSE";
		} else {
			int users = jiraUserTier.get();
			String count = users == UNLIMITED_USERS ? "Unlimited" : Integer.toString(users);
			Option<LicenseType> licenseType = license.getLicenseType();
			String type = f.i18nResolver.getText(licenseType.getOrElse(LicenseType.COMMERCIAL).i18nKey);
			return f.i18nResolver.getText(
					"vivid.trace.addon-licensing.details.type",
					count,
					type);
		}
	}
	
	/**
	 * Publishes a map under the license key. A Vivid-issued license supplies supplier,
	 * organization, purchase date, characterization and status messages, plus support entitlement
	 * number, license type and raw key only when present. Any other license contributes just its
	 * status messages, and no license gives a single INFO unlicensed message.
	 */
	private static final Provider<MyContext> LICENSE_DETAILS_PROVIDER = new Provider<MyContext>() {

		@Override
		public String getKey() {
			return LICENSE_KEY;
		}

		@Override
		public void provideData(final MyContext context, final Map<String,Object> accumulator) {
			Map<String, Object> details = new HashMap<>();
			
			if (context.licenseOptional.isDefined() && context.licenseOptional.get() instanceof VividIssuedLicense) {
				final VividIssuedLicense license = (VividIssuedLicense) context.licenseOptional.get();
				details.put(VIVID_ISSUED_LICENSE_SUPPLIER_KEY, license.getIssuer(context.f.i18nResolver));
				details.put(VIVID_ISSUED_LICENSE_ORGANIZATION_KEY, license.getOrganization());
				details.put(VIVID_ISSUED_LICENSE_PURCHASE_KEY, Jira.formatDateForLoggedInUser(license.getIssueDate(), context.f.dateTimeFormatterFactory));
				Option<String> supportEntitlementNumber = license.getSupportEntitlementNumber();
				if (supportEntitlementNumber.isDefined()) {
					details.put(VIVID_ISSUED_LICENSE_SUPPORT_ENTITLEMENT_NUMBER_KEY, supportEntitlementNumber.get());
				}
				Option<LicenseType> licenseType = license.getLicenseType();
				if (licenseType.isDefined()) {
					details.put(VIVID_ISSUED_LICENSE_LICENSE_TYPE_KEY, licenseType.get());
				}
				Option<String> rawLicenseKeyOptional = license.getRawLicenseKeyOptional();
				if (rawLicenseKeyOptional.isDefined()) {
					details.put(VIVID_ISSUED_LICENSE_RAW_LICENSE_KEY_KEY, rawLicenseKeyOptional.get());
				}
				details.put(VIVID_ISSUED_LICENSE_CHARACTERIZATION_KEY, licenseCharacterization(context.f, license));
				// Status messages are stored as an iterator, so a consumer can walk them only
				// once.
				details.put(VIVID_ISSUED_LICENSE_STATUS_MESSAGES_KEY, license.getStatusMessages(
						context.f.i18nResolver,
						context.f.dateTimeFormatterFactory,
						context.f.addOnInformation).iterator());
			} else if (context.licenseOptional.isDefined()) {
				details.put(VIVID_ISSUED_LICENSE_STATUS_MESSAGES_KEY, context.licenseOptional.get().getStatusMessages(
						context.f.i18nResolver,
						context.f.dateTimeFormatterFactory,
						context.f.addOnInformation).iterator());
			} else {
				details.put(VIVID_ISSUED_LICENSE_STATUS_MESSAGES_KEY, MessageSet.of(
						Message.of(
								MessageType.INFO,
								context.f.i18nResolver.getText("vivid.trace.addon-licensing.details.status.unlicensed"))).iterator());
			}
			
			accumulator.put(
					LICENSE_KEY,
					details);
		}
	};
	
	/**
	 * Publishes a single summary under the messages key: an INFO valid message, or the VTE17
	 * invalid-license message in plain text when there is no license or it is invalid.
	 */
	private static final Provider<MyContext> LICENSING_VALIDITY_MESSAGES = new Provider<MyContext>() {
		
		@Override
		public String getKey() {
			return "messages";
		}
		
		@Override
		public void provideData(
				final MyContext context,
				final Map<String,Object> accumulator) {
			MessageSet messages = new MessageSet();
			boolean isLicenseValid = context.licenseOptional.isDefined() && context.licenseOptional.get().isValid();
			messages.add(
					isLicenseValid
							? new Message
									.MessageBuilder(
											MessageType.INFO,
											context.f.i18nResolver.getText("vivid.trace.addon-licensing.summary.valid"))
									.build()
							: VTE17LicenseInvalid.message(
									Option.of(context.f.i18nResolver),
									true,
									MessageFormat.PLAINTEXT,
									Option.none()));
			// Using getKey() keeps the stored key in step with the key this provider answers to.
			accumulator.put(
					getKey(),
					messages.iterator());
		}
	};
	
	/**
	 * Providers for the two keys, messages and license, both fed the same context.
	 */
	private static final Providers<MyContext> PROVIDERS = new Providers<>(
			Arrays.asList(
					LICENSING_VALIDITY_MESSAGES,
					LICENSE_DETAILS_PROVIDER
				));
	
	/**
	 * The active license is resolved once here, so both providers describe the same license; which
	 * entries come back for the requested keys is decided by Providers.fulfill.
	 */
	public Map<String,Object> licensingStatus(
			final List<String> keys) {
		MyContext context = new MyContext(
				f,
				getActiveLicense(f.i18nResolver));
		return PROVIDERS.fulfill(keys, context);
	}
	
}
