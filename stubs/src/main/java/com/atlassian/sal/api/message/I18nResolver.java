// Stand-in for the host's API (SAL): only the members this add-on calls.
package com.atlassian.sal.api.message;

import java.io.Serializable;

/**
 * Gives the text of an i18n key, with {0}, {1}, ... replaced by the arguments.
 */
public interface I18nResolver {
    String getText(String key);

    String getText(String key, Serializable... arguments);
}
