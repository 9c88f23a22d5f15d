/*
 * Shared license helpers: the UTC zone and date pattern, a byte search, whitespace-tolerant Base64
 * decoding, and line wrapping of keys.
 */
package vivid.license;

import io.vavr.control.Option;

import java.util.Base64;

import org.joda.time.DateTimeZone;

import vivid.polypara.annotation.Constant;

public class Licensing {

  @Constant
  public static final DateTimeZone TIME_ZONE = DateTimeZone.UTC;

  @Constant
  public static final String DATE_FORMAT = "yyyy-MM-dd";

  @Constant
  private static final int LICENSE_LINE_LENGTH = 60;

  private Licensing() {
  }

  /**
   * Returns the first match only; a null or empty array gives none.
   */
  static Option<Integer> indexOf(final byte[] xs, final byte x) {
    if (xs == null) return Option.none();
    for (int i = 0; i < xs.length; i++) {
      if (xs[i] == x) {
        return Option.of(i);
      }
    }
    return Option.none();
  }

  static byte[] fromBase64(final String encoded) {
    return Base64.getMimeDecoder().decode(encoded.replaceAll("\\s", "")); // "MimeDecoder" handles newlines
  }

  public static String reformatRawLicenseKey(final String rawLicenseKey) {
    // Whitespace is stripped first, then a newline follows every full 60-character run. For
    // example, 130 characters become lines of 60, 60 and 10, and exactly 120 characters end with a
    // newline.
    return rawLicenseKey.replaceAll("\\s", "").replaceAll("(.{" + LICENSE_LINE_LENGTH + "})", "$1\n");
  }
}
