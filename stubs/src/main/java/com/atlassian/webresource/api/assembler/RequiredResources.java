// Stand-in for the host's API (web resources): only the members this add-on calls.
package com.atlassian.webresource.api.assembler;

/**
 * The web resources and contexts required by the page being built.
 */
public interface RequiredResources {
    RequiredResources requireWebResource(String moduleCompleteKey);

    RequiredResources requireContext(String context);
}
