/*
 * Builds the coded warning about add-on maintenance that is nearing or past its expiry. The caller
 * picks a Variant, which only selects the template key. message formats the expiry date for the
 * logged-in user and counts whole days between that date and the license's current time. It also
 * adds a supplementary renew-maintenance text as a detail, carrying the same formatted date.
 */
package vivid.lib.messages;

import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import org.joda.time.DateTime;
import org.joda.time.Interval;

import vivid.lib.I18n;
import vivid.lib.jira.Jira;
import vivid.trace.license.VividIssuedLicense;

public class VTW14MaintenanceExpiration extends CodedMessage {
    private static final VTW14MaintenanceExpiration M = new VTW14MaintenanceExpiration();

    /**
     * Each constant carries its own template key, and all three receive the formatted date and the
     * day count as arguments.
     */
    public enum Variant {
        NEARLY_EXPIRED("vivid.trace.warning.vtw-14-active-maintenance-nearly-expired"),
        RECENTLY_EXPIRED("vivid.trace.warning.vtw-14-maintenance-recently-expired"),
        EXPIRED("vivid.trace.warning.vtw-14-maintenance-expired");

        private final String i18nKey;

        Variant(String i18nKey) {
            this.i18nKey = i18nKey;
        }
    }

    private VTW14MaintenanceExpiration() {}

    public static Message message(
            Option<I18nResolver> i18nResolver,
            DateTime maintenanceExpiryDate,
            Variant variant,
            DateTimeFormatterFactory dateTimeFormatterFactory,
            VividIssuedLicense license) {
        String formattedMaintenanceExpiryDate =
                Jira.formatDateForLoggedInUser(maintenanceExpiryDate, dateTimeFormatterFactory);
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        variant.i18nKey,
                        formattedMaintenanceExpiryDate,
                        String.valueOf(daysFromNow(license, maintenanceExpiryDate))
                )
        )
                .code(M.getMessageCode())
                .addDetail(
                        CommonMessageDetailKeys.SUPPLEMENTARY_MESSAGE_KEY,
                        I18n.getText(
                                i18nResolver,
                                "vivid.trace.addon-licensing.details.status.renew-maintenance",
                                formattedMaintenanceExpiryDate
                        )
                )
                .build();
    }

    /**
     * Measures whole days between the license's current time and the given time, whichever comes
     * first. The endpoints are ordered because a Joda Interval rejects an end that falls before
     * its start. Example: with the expiry three and a half days after now the result is 3, and
     * with it three days before now the result is also 3.
     */
    private static long daysFromNow(VividIssuedLicense license, DateTime pointInTime) {
        DateTime now = license.now();
        Interval interval = now.isBefore(pointInTime.toInstant())
                ? new Interval(now, pointInTime)
                : new Interval(pointInTime, now);
        return interval.toDuration().getStandardDays();
    }
}
