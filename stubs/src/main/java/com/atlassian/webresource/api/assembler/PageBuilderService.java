// Stand-in for the host's API (web resources): only the members this add-on calls.
package com.atlassian.webresource.api.assembler;

/**
 * Gives the resource assembler of the page being built.
 */
public interface PageBuilderService {
    WebResourceAssembler assembler();
}
