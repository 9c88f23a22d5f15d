// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.datetime;

/**
 * The date picker formats (JavaScript calendar notation) configured in the host.
 */
public class DateTimeFormatUtils {
    private DateTimeFormatUtils() {}

    public static String getDateFormat() {
        return "%e/%b/%y";
    }

    public static String getDateTimeFormat() {
        return "%e/%b/%y %l:%M %p";
    }
}
