package vivid.lib;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * String helpers. The private constructor blocks instances.
 */
public class Strings {
    private Strings() {}

    /**
     * The opening tag of a link to the given URL, e.g. {@code <a href="https://x/?a=1&amp;b=2">}.
     * Callers close it with "</a>".
     */
    public static String htmlA(String href) {
        return "<a href=\"" + StringEscapeUtils.escapeHtml(href) + "\">";
    }

    /**
     * True for null, the empty string and whitespace only.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Reads values written by writeToCsvString, keeping their order. "" gives an empty set and
     * "10000,10001" gives {10000, 10001}.
     */
    public static Set<String> readFromCsvString(String csv) {
        Set<String> values = new LinkedHashSet<>();
        if (!csv.isEmpty()) {
            values.addAll(Arrays.asList(csv.split(",")));
        }
        return values;
    }

    /**
     * Joins the values with commas and no quoting, which suits ids: [10000, 10001] gives
     * "10000,10001" and no values give "".
     */
    public static String writeToCsvString(Collection<String> values) {
        return String.join(",", values);
    }

    /**
     * Removes one pair of enclosing double or single quotes: "\"a b\"" gives "a b". Anything else
     * is returned as it is.
     */
    public static String unquoted(String s) {
        if (s.length() >= 2) {
            char first = s.charAt(0);
            if ((first == '"' || first == '\'') && s.charAt(s.length() - 1) == first) {
                return s.substring(1, s.length() - 1);
            }
        }
        return s;
    }
}
