/*
 * Turns a raw license key into a checked license and reports its status for the add-on.
 * fromRawLicenseKey parses the key with LicenseV1, rejects it unless its product attribute names
 * this product, and builds the instance through a LicenseFactory. checkStatus is the shared gate.
 * It compares the maintenance expiry with the product release date, and the licensed user tier
 * with the active Jira user tier. It runs silently for isValid, or fills a MessageSet for
 * getStatusMessages. Each maintenance predicate calls isValid first, so each reruns the full
 * check, and they read the clock only through the overridable now().
 */
package vivid.trace.license;

import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.io.Serializable;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.Interval;

import vivid.lib.jira.Jira;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.lib.messages.VTE21LicenseFormat;
import vivid.lib.messages.VTE22LicenseIncompatibleVersion;
import vivid.lib.messages.VTE23LicenseIncompatibleUsers;
import vivid.lib.messages.VTW14MaintenanceExpiration;
import vivid.license.LicenseType;
import vivid.license.LicenseV1;
import vivid.polypara.annotation.Constant;
import vivid.trace.components.AddOnInformation;
import vivid.trace.jira.VividTraceForJiraProductIdentity;

public class VividIssuedLicense implements License {

  private final Option<String> rawLicenseKey;
  private final LicenseV1 license;
  /**
   * Active Jira user tier of the running instance; when it is empty, isPermissibleUserTier rejects
   * the license whatever tier it carries.
   */
  private final Option<Integer> jiraActiveUserTier;

  protected VividIssuedLicense(
      Option<String> rawLicenseKey,
      LicenseV1 license,
      Option<Integer> jiraActiveUserTier) {
    this.rawLicenseKey = rawLicenseKey;
    this.license = license;
    this.jiraActiveUserTier = jiraActiveUserTier;
  }

  /**
   * Constructor reference in the shape LicenseFactory.newLicense(rawKey, license, tier), ready to
   * pass to fromRawLicenseKey.
   */
  static final LicenseFactory vividIssuedLicenseFactory = VividIssuedLicense::new;

  @Constant public static final String LICENSE_JIRA_USER_TIER_KEY = "jira-user-tier";
  @Constant public static final String LICENSE_JIRA_USER_TIER_UNLIMITED_VALUE = "unlimited";
  @Constant public static final String LICENSE_PRODUCT_KEY = "product";
  @Constant public static final String LICENSE_PRODUCT_VIVID_TRACE_VALUE = "vivid-trace";

  /**
   * Days before expiry that count as nearly expired, and days after the one-day grace that count
   * as recently expired.
   */
  public static final int MAINTENANCE_EXPIRY_NOTICE_WINDOW_IN_DAYS = 7;

  /**
   * @return Success value is a fully parsed and checked license object, whereas a failure value is
   * a message expressing the issue found with the key.
   */
  public static final Either<Message, VividIssuedLicense> fromRawLicenseKey(
      String rawLicenseKey,
      Option<Integer> jiraActiveUserTier,
      Option<I18nResolver> i18nResolverOption,
      LicenseFactory licenseFactory) {

    // Fails fast on a null key before any parsing, so the Option.of wrapping below always yields a
    // filled Option.
    Objects.requireNonNull(rawLicenseKey);

    Either<Message, LicenseV1> licenseOption = LicenseV1.fromRawLicenseKey(rawLicenseKey, i18nResolverOption);

    // A parse failure's message is passed on unchanged, so the product check only ever sees a
    // well-formed license.
    if(licenseOption.isLeft()) {
      return Either.left(licenseOption.getLeft());
    }

    LicenseV1 license = licenseOption.get();

    // Only the product is checked at parse time; version and user-tier compatibility are left to
    // checkStatus, so a key for the wrong tier still loads and can report why it is invalid.
    Option<Message> vtpOption = vividTraceProduct(license, i18nResolverOption);

    if(vtpOption.isDefined()) {
      return Either.left(vtpOption.get());
    }
    return Either.right(licenseFactory.newLicense(
          Option.of(rawLicenseKey),
          license,
          jiraActiveUserTier ));

  }

  /**
   * An Integer attribute is taken as is, unlimited in any case maps to Integer.MAX_VALUE, and a
   * numeric string is parsed: 250 or "250" give 250, "UNLIMITED" gives MAX_VALUE, while a missing
   * attribute or "ten" yields a VTE21 format message.
   */
  private static Either<Message, Integer> jiraUserTier(LicenseV1 license, Option<I18nResolver> i18nResolverOption) {
    Object jiraUserTierRaw = license.getAttributes().get(LICENSE_JIRA_USER_TIER_KEY);
    if (jiraUserTierRaw instanceof Integer) {
      return Either.right( (Integer) jiraUserTierRaw );
    }
    else if(  jiraUserTierRaw instanceof  String ) {
      String str = (String)jiraUserTierRaw;

      //Handle case of 'unlimited' values and carefully try to convert possible strings to integer
      if( LICENSE_JIRA_USER_TIER_UNLIMITED_VALUE.equalsIgnoreCase(str) ) {
        return Either.right( Integer.MAX_VALUE );
      }
      // A failed parse falls through to the same format message as a missing attribute.
      try {
        return Either.right( Integer.valueOf( str ) );
      }
      catch (Exception e) {
        //Ignore...see below
      }
    }
    return Either.left(VTE21LicenseFormat.message( i18nResolverOption, "Jira user tier information is either missing or malformed" ));
  }

  private static Option<Message> vividTraceProduct(LicenseV1 license, Option<I18nResolver> i18nResolverOption) {
    Object product = license.getAttributes().get(LICENSE_PRODUCT_KEY);
    // The instanceof test also rules out a missing (null) attribute, so only a string equal to
    // vivid-trace, ignoring case, passes.
    if( product instanceof String && LICENSE_PRODUCT_VIVID_TRACE_VALUE.equalsIgnoreCase( product.toString() ) ) {
      return Option.none();
    }
    return Option.of(VTE21LicenseFormat.message( i18nResolverOption, "Product information is either missing or malformed" ));
  }


  @Override
  public DateTime getIssueDate() {
    return license.getIssueDate();
  }

  @Override
  public String getIssuer(I18nResolver i18nResolver) {
    return license.getIssuer();
  }

  @Override
  public Option<LicenseType> getLicenseType() {
    return LicenseType.valueForLabel(license.getLicenseType());
  }

  @Override
  public Option<DateTime> getMaintenanceExpiryDate() {
    return Option.of(license.getMaintenanceExpiryDate());
  }

  @Override
  public String getOrganization() {
    return license.getOrganization();
  }

  @Override
  public Option<String> getRawLicenseKeyOptional() {
    return rawLicenseKey;
  }

  @Override
  public Option<String> getSupportEntitlementNumber() {
    return Option.of(license.getVsen());
  }

  /**
   * With messageSetOptional empty it only computes the verdict; isValid uses that mode with null
   * resolver and formatter, which are touched only on the message-adding branches and through
   * Option.of, which turns null into an empty Option.
   */
  private boolean checkStatus(
      Option<MessageSet> messageSetOptional,
      I18nResolver i18nResolver,
      DateTimeFormatterFactory dateTimeFormatterFactory,
      AddOnInformation addOnInformation
  ) {
    DateTime maintenanceExpiryDate = license.getMaintenanceExpiryDate();
    // Maintenance must reach the release date of this build: an expiry equal to the release date
    // passes, while one day earlier fails with a VTE22 message contrasting the two dates.
    boolean isWithinMaintenanceWindow = !maintenanceExpiryDate.isBefore(productReleaseDate().toInstant());
    if (!isWithinMaintenanceWindow && messageSetOptional.isDefined()) {
      String formattedMaintenanceExpiryDate = Jira.formatDateForLoggedInUser(
          maintenanceExpiryDate, dateTimeFormatterFactory);
      String formattedProductReleaseDate = Jira.formatDateForLoggedInUser(productReleaseDate(), dateTimeFormatterFactory);
      messageSetOptional.get().add(
          VTE22LicenseIncompatibleVersion.message(
              Option.of(i18nResolver),
              i18nResolver.getText(
                  "vivid.trace.addon-licensing.details.status.contrast-dates",
                  new Serializable[] {
                      addOnInformation.getAddOnVersion(),
                      formattedProductReleaseDate,
                      formattedMaintenanceExpiryDate })));
    }
    // An unreadable tier ends the check at once with no user-tier message, but any version message
    // already added stays in the set.
    Either<Message, Integer> vtLicenseJiraUserTierEither = jiraUserTier( license, Option.of( i18nResolver ) );
    if( vtLicenseJiraUserTierEither.isLeft() ) {
      if(messageSetOptional.isDefined()) {
        messageSetOptional.get().add(vtLicenseJiraUserTierEither.getLeft());
      }
      return false;
    }
    int vtLicenseJiraUserTier = vtLicenseJiraUserTierEither.get();
    // Both checks are evaluated before being combined, so getStatusMessages can report version and
    // user-tier problems together.
    boolean isUserTierSatisfied = isPermissibleUserTier(vtLicenseJiraUserTier, jiraActiveUserTier, license);

    if(!isUserTierSatisfied &&  messageSetOptional.isDefined()) {
      messageSetOptional.get().add(
          VTE23LicenseIncompatibleUsers.message(
              Option.of(i18nResolver),
              i18nResolver.getText(
                  "vivid.trace.addon-licensing.details.status.contrast-users",
                  new Serializable[] {
                      userTierAsString(vtLicenseJiraUserTier, i18nResolver),
                      userTierAsString( jiraActiveUserTier.get(), i18nResolver) })));
    }

    return isWithinMaintenanceWindow && isUserTierSatisfied;

  }

  /**
   * MAX_VALUE is the value jiraUserTier produces for unlimited, so it is shown as the localized
   * word rather than the number.
   */
  private static String userTierAsString( int userTier, I18nResolver i18nResolver ) {
    return userTier == Integer.MAX_VALUE ? i18nResolver.getText( "vivid.trace.phrase.unlimited" ) : String.valueOf( userTier );
  }

  /**
   * The active tier must not exceed the licensed tier: active 100 against licensed 250 passes, 500
   * against 250 fails, and any active tier passes against unlimited (MAX_VALUE).
   */
  private static boolean isPermissibleUserTier( int vtLicenseJiraUserTier, Option<Integer> jiraActiveUserLimit, LicenseV1 license ) {
    if( ! jiraActiveUserLimit.isDefined() ) {
      return false;
    }
    return jiraActiveUserLimit.get() <= vtLicenseJiraUserTier;
  }

  @Override
  public MessageSet getStatusMessages(
      I18nResolver i18nResolver,
      DateTimeFormatterFactory dateTimeFormatterFactory,
      AddOnInformation addOnInformation) {

    MessageSet messages = new MessageSet();

    // Compatibility problems come first; if any check fails, only those messages are returned,
    // with no maintenance notice.
    boolean isValid = checkStatus(Option.of(messages), i18nResolver, dateTimeFormatterFactory, addOnInformation);
    if(!isValid) {
      return messages;
    }

    // Active maintenance outside the seven-day notice window gets a single INFO message showing
    // the formatted expiry date.
    if (isMaintenanceActive() && !isMaintenanceNearlyExpired()) {
      messages.add(
          new Message.MessageBuilder(
              MessageType.INFO,
              i18nResolver.getText("vivid.trace.addon-licensing.details.status.active-maintenance")
          ).addDetail(
              "supplementary-message",
              i18nResolver.getText(
                  "vivid.trace.addon-licensing.details.type.maintenance",
                  new Serializable[] {
                      Jira.formatDateForLoggedInUser(license.getMaintenanceExpiryDate(), dateTimeFormatterFactory) })
          ).build());
      return messages;
    }

    // The windows are tested in time order, and EXPIRED covers any time after the recently-expired
    // window ends.
    VTW14MaintenanceExpiration.Variant type;
    if (isMaintenanceNearlyExpired()) {
      type = VTW14MaintenanceExpiration.Variant.NEARLY_EXPIRED;
    }
    else if (isMaintenanceRecentlyExpired()) {
      type = VTW14MaintenanceExpiration.Variant.RECENTLY_EXPIRED;
    }
    else {
      type = VTW14MaintenanceExpiration.Variant.EXPIRED;
    }
    messages.add(VTW14MaintenanceExpiration.message(
        Option.of(i18nResolver),
        license.getMaintenanceExpiryDate(),
        type,
        dateTimeFormatterFactory,
        this ) );

    return messages;
  }

  /**
   * Maintenance stays active through the whole expiry day: with expiry at midnight on the 10th, it
   * holds until midnight on the 11th.
   */
  public boolean isMaintenanceActive() { return isValid() && license.getMaintenanceExpiryDate().plusDays(1).isAfter(now()); }

  boolean isMaintenanceNearlyExpired() { if(!isValid()) { return false; }
    // Joda intervals include the start and exclude the end, so with expiry on the 10th this covers
    // the 3rd through the end of the 10th.
    Interval nearlyExpiredInterval = new Interval(license.getMaintenanceExpiryDate().minusDays(MAINTENANCE_EXPIRY_NOTICE_WINDOW_IN_DAYS), license.getMaintenanceExpiryDate().plusDays(1));
    DateTime now = now();
    return nearlyExpiredInterval.contains(now);
  }

  boolean isMaintenanceRecentlyExpired() {
    if(!isValid()) { return false; }
      // Starts exactly where the nearly-expired window ends, so with expiry on the 10th it covers
      // the 11th up to but not including the 18th, and the two windows never overlap.
      Interval recentlyExpiredInterval = new Interval(license.getMaintenanceExpiryDate().plusDays(1), license.getMaintenanceExpiryDate().plusDays(1 + MAINTENANCE_EXPIRY_NOTICE_WINDOW_IN_DAYS));
      DateTime now = now();
    return recentlyExpiredInterval.contains(now);
  }

  @Override
  public boolean isValid() {
    // Silent mode of checkStatus; each call recomputes the result from the license, the user tier
    // and the release date, with nothing cached.
    return checkStatus( Option.none(), null, null, null );
  }

  /**
   * @return the current time; overridable by subclasses
   */
  public DateTime now() {
    return DateTime.now();
  }

  /**
   * Compared with the maintenance expiry in checkStatus; it is protected, so a subclass may supply
   * another date.
   */
  protected DateTime productReleaseDate() {
    return VividTraceForJiraProductIdentity.RELEASE_DATE;
  }

  /**
   * Uses the same parse as checkStatus, so callers get the identical number or format message.
   */
  public Either<Message, Integer> getJiraUserTier( Option<I18nResolver> i18nResolver ) {
    return jiraUserTier( license, i18nResolver  );
  }


}
