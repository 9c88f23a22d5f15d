/*
 * Verifies and parses a license key. The key text is Base64-decoded and split at the first zero
 * byte into UTF-8 JSON and a signature. That signature is checked with SHA256withRSA against the
 * embedded public key, and only then is the JSON parsed into a string-keyed attribute map. The
 * Left side of the Either carries a format or internal-error message, and the Right wraps the map.
 * The getters read attributes lazily, so a missing or mistyped attribute surfaces only when its
 * getter is called.
 */
package vivid.license;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.MapType;
import org.codehaus.jackson.map.type.TypeFactory;
import org.joda.time.DateTime;

import vivid.lib.messages.Message;
import vivid.lib.messages.VTE19InternalError;
import vivid.lib.messages.VTE21LicenseFormat;
import vivid.polypara.annotation.Constant;

public class LicenseV1 {

  @Constant
  private static final String LICENSE_DATA_STRUCTURE_VERSION = "1";

  @Constant
  private static final String VSEN_KEY = "vsen";

  @Constant
  private static final String ORGANIZATION_KEY = "organization";

  @Constant
  private static final String ISSUER_KEY = "issuer";

  @Constant
  private static final String ISSUE_DATE_KEY = "issue-date";

  @Constant
  private static final String MAINTENANCE_EXPIRY_DATE_KEY = "maintenance-expiry-date";

  @Constant
  private static final String LICENSE_TYPE_KEY = "license-type";

  @Constant
  private static final String DIGITAL_SIGNATURE_ALGORITHM = "SHA256withRSA";

  @Constant
  private static final String ASYMMETRIC_ALGORITHM = "RSA";

  /**
   * Base64 text of an X.509-encoded public key, decoded on every verification.
   */
  @Constant
  private static final String RSA_PUBLIC_KEY =
          "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAxlTbGCvFhudirLfTmBZAMcrw0CZz28q3PrkuUw8Ol+tWRbGu/WUw/z9LfkuT1kbM+h9eHGpHyytJcBbVp7bCjOKF+JXtDo7y5Ienck6Fma3CLEPpPh7idCLyPW0WujvE/m+JZCf3CVb0B+YmEWiG0OUtTMVvkbL56nMxcngj309AoT+t8VU7DC06ksM7DHlrp/xGY1uIKCFLwuP3Xh0wMlB7hrcF4j7GMULwoZRKLmukpu27WMT5cnBQ7YxcEHgLOnbp75EwL/tV4S5hwMSEb2O6iWamK0NxCskpK7e3w6MQ5Va0ULjS9+32OaqV7QxsAgMSS6JxWoRFH9RbBtIbgetUD66fFq3payNOg2bnvsnDew0jV4ZbuoM0fbLZeTDZq2Atayhn2mIAo7JL61Uk9ssbsqlSDJ439xwdRUA/ORZohKfdbKe7JAo0kAU4ha90+55BjkGgBi2x2aN34KHV9xP8YsfUN+vKMwBbKuCaoRamWbFRH02X+fF6/w7o3eWRAgMBAAE=";

  /**
   * Held by reference: the constructor does not copy it, and getAttributes returns this same map.
   */
  private final Map<String,Object> attributes;

  public LicenseV1(final Map<String,Object> attributes) {
    this.attributes = attributes;
  }

  public Map<String,Object> getAttributes() {
    return attributes;
  }

  /**
   * Throws NullPointerException when the attribute is absent and ClassCastException when the JSON
   * value is not a string. The next three getters follow the same rule.
   */
  public String getVsen() {
    return Objects.requireNonNull((String) attributes.get(VSEN_KEY));
  }

  public String getOrganization() {
    return Objects.requireNonNull((String) attributes.get(ORGANIZATION_KEY));
  }

  public String getLicenseType() {
    return Objects.requireNonNull((String) attributes.get(LICENSE_TYPE_KEY));
  }

  public String getIssuer() {
    return Objects.requireNonNull((String) attributes.get(ISSUER_KEY));
  }

  /**
   * Joda converts the stored value, normally a JSON string, into an instant in the UTC zone from
   * Licensing.TIME_ZONE.
   */
  public DateTime getIssueDate() {
    return new DateTime(attributes.get(ISSUE_DATE_KEY), Licensing.TIME_ZONE);
  }

  public DateTime getMaintenanceExpiryDate() {
    return new DateTime(attributes.get(MAINTENANCE_EXPIRY_DATE_KEY), Licensing.TIME_ZONE);
  }

  /**
   * String to Object, so nested JSON objects, arrays, numbers and strings all come back as generic
   * Java values.
   */
  private static final MapType JSON_LICENSE_TYPE_REFERENCE = TypeFactory.defaultInstance()
      .constructMapType(Map.class, String.class, Object.class);

  public static Either<Message, LicenseV1> fromRawLicenseKey(final String rawLicenseKey,
                                                             final Option<I18nResolver> i18nResolverOptional) {
    // rawLicenseKey must be non-null; Licensing.fromBase64 ignores whitespace and line breaks in
    // it.
    final byte[] blob = Licensing.fromBase64(rawLicenseKey); // blob = binary large object

    // The license JSON and its signature are separated by a zero byte
    final Option<Integer> indexOfNull = Licensing.indexOf(blob, (byte) 0);
    // Without a zero byte the JSON cannot be told apart from the signature, so the key is rejected
    // as a format error before any cryptography runs.
    if (indexOfNull.isEmpty()) {
      return Either.left(VTE21LicenseFormat.message(i18nResolverOptional,
          "Technical info: Missing separator."));
    }

    // The split is at the first zero, so the JSON must not contain a zero byte. For a 300-byte
    // blob with its zero at index 40, bytes 0–39 are the JSON and bytes 41–299 are the signature.
    final byte[] licenseJsonUtf8Bytes = Arrays.copyOfRange(blob, 0, indexOfNull.get());
    final byte[] signatureBytes = Arrays.copyOfRange(blob, indexOfNull.get() + 1, blob.length);

    try {
      final Signature signature = Signature.getInstance(DIGITAL_SIGNATURE_ALGORITHM);

      final byte[] byteKey = Base64.getDecoder()
          .decode(RSA_PUBLIC_KEY.getBytes(StandardCharsets.UTF_8));
      final X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(byteKey);
      final KeyFactory keyFactory = KeyFactory.getInstance(ASYMMETRIC_ALGORITHM);
      final PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);

      // The raw JSON bytes are verified before being decoded, so unverified content never reaches
      // the parser.
      signature.initVerify(publicKey);
      signature.update(licenseJsonUtf8Bytes);
      final boolean isSignatureValid = signature.verify(signatureBytes);
      if (!isSignatureValid) {
        return Either.left(VTE21LicenseFormat.message(i18nResolverOptional,
            "Technical info: Invalid signature."));
      }
    } catch (GeneralSecurityException e) {
      // Covers unavailable algorithms, an unusable embedded key and signature processing errors,
      // all reported as internal errors rather than format errors.
      return Either.left(VTE19InternalError.message(i18nResolverOptional, "Could not use Java security validation capabilities.", e));
    }

    try {
      final String licenseJson = new String(licenseJsonUtf8Bytes, StandardCharsets.UTF_8);
      // Parsing failures, such as text that is not a JSON object, are reported as internal errors
      // even though the signature matched.
      final Map<String,Object> license = new ObjectMapper().readValue(licenseJson,
          JSON_LICENSE_TYPE_REFERENCE);
      return Either.right(
          new LicenseV1(license));
    } catch (IOException e) {
      return Either.left(VTE19InternalError.message(i18nResolverOptional, "Could not read license key.", e));
    }
  }
}
