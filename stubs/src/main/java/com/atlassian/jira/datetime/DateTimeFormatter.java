// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.datetime;

import java.util.Date;

/**
 * Formats dates; each with- or for- call returns a formatter with that setting.
 */
public interface DateTimeFormatter {
    /** Uses the logged-in user's time zone and locale. */
    DateTimeFormatter forLoggedInUser();

    DateTimeFormatter withStyle(DateTimeStyle style);

    String format(Date date);
}
