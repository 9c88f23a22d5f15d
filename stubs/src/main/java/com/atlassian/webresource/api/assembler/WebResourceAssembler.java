// Stand-in for the host's API (web resources): only the members this add-on calls.
package com.atlassian.webresource.api.assembler;

/**
 * Collects the resources a page needs.
 */
public interface WebResourceAssembler {
    RequiredResources resources();
}
