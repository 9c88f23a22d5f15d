/*
 * Enumerates license types, each with a label, a banner translation key and two booleans derived
 * from the flags it lists. valueForLabel maps a label back to its type through a table built once.
 */
package vivid.license;

import io.vavr.collection.HashSet;
import io.vavr.collection.Map;
import io.vavr.collection.Set;
import io.vavr.collection.Stream;
import io.vavr.control.Option;

import java.util.function.Function;

public enum LicenseType {
  ACADEMIC("academic", "vivid.trace.license-banner.academic-license", Flag.DISPLAY_BANNER, Flag.USABLE_AFTER_EXPIRATION),
  COMMERCIAL("commercial", "vivid.trace.license-banner.commercial-license", Flag.USABLE_AFTER_EXPIRATION),
  DEMONSTRATION("demonstration", "vivid.trace.license-banner.demonstration-license", Flag.DISPLAY_BANNER),
  NON_PROFIT("non-profit", "vivid.trace.license-banner.non-profit-license", Flag.DISPLAY_BANNER, Flag.USABLE_AFTER_EXPIRATION),
  OPEN_SOURCE("open-source", "vivid.trace.license-banner.open-source-license", Flag.DISPLAY_BANNER, Flag.USABLE_AFTER_EXPIRATION),
  TRIAL("trial", "vivid.trace.license-banner.trial-license", Flag.DISPLAY_BANNER);

  /**
   * Built from values() during class initialization, after every constant exists. The labels are
   * distinct, so no entry overwrites another.
   */
  private static final Map<String,LicenseType> BY_LABEL = Stream.of(LicenseType.values())
      .toMap(t -> t.label, Function.identity());

  public final String label;

  public final String i18nKey;

  public final boolean displayBanner;

  public final boolean usableAfterExpiration;

  /**
   * A flag missing from the varargs leaves its boolean false. For example, COMMERCIAL lists only
   * USABLE_AFTER_EXPIRATION, so displayBanner is false for it.
   */
  LicenseType(final String label, final String i18nKey, final Flag... flags) {
    this.label = label;
    this.i18nKey = i18nKey;
    final Set<Flag> fs = HashSet.of(flags);
    displayBanner = fs.contains(Flag.DISPLAY_BANNER);
    usableAfterExpiration = fs.contains(Flag.USABLE_AFTER_EXPIRATION);
  }

  /**
   * Returns none for any string that is not exactly a label, such as "Trial" with a capital
   * letter.
   */
  public static Option<LicenseType> valueForLabel(final String label) {
    return BY_LABEL.get(label);
  }
}
