/*
 * Package-private switches that a license type lists to turn behaviors on.
 */
package vivid.license;

enum Flag {
  DISPLAY_BANNER,
  USABLE_AFTER_EXPIRATION,
}
