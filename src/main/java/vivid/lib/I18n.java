package vivid.lib;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Text lookup that also works without an i18n resolver. The private constructor blocks instances.
 */
public class I18n {
    private I18n() {}

    /**
     * Without a resolver the key is returned, followed by the arguments when there are any, e.g.
     * "vivid.trace.error.vte-19-internal-error [Boom]".
     */
    public static String getText(
            Option<I18nResolver> i18nResolver,
            String key,
            Serializable... arguments) {
        if (i18nResolver.isDefined()) {
            return i18nResolver.get().getText(key, arguments);
        }
        return arguments.length == 0 ? key : key + " " + Arrays.toString(arguments);
    }
}
