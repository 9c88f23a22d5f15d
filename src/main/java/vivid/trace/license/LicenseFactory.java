package vivid.trace.license;

import io.vavr.control.Option;

import vivid.license.LicenseV1;

/**
 * Builds the VividIssuedLicense that VividIssuedLicense.fromRawLicenseKey returns for a key that
 * parsed and names the product.
 */
@FunctionalInterface
public interface LicenseFactory {
	VividIssuedLicense newLicense(
			Option<String> rawLicenseKey,
			LicenseV1 license,
			Option<Integer> jiraActiveUserTier);
}
