/*
 * Web-fragment condition that shows a module only when the running Jira version compares as
 * configured against a version given in the module's parameters. The host calls init once with the
 * parameter map. It parses a required comparator, a required major version and an optional minor
 * version into fields. shouldDisplay later hands those fields to AddOnInformation on every check.
 * init must run before shouldDisplay, since the comparator and the version array stay null until
 * then.
 */
package vivid.trace.conditions;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;

import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import vivid.lib.messages.VTE19InternalError;
import vivid.trace.components.AddOnInformation;
import vivid.trace.components.Factory;
import vivid.trace.components.VersionComparator;

/**
 * Display a plugin module only if the version of Jira matches specified criteria
 */
public class ApplicationVersionCondition implements Condition
{
    // Parameters
    private static final String COMPARATOR_PARAM_KEY = "comparator";
    private static final String MAJOR_VERSION_PARAM_KEY = "majorVersion";
    private static final String MINOR_VERSION_PARAM_KEY = "minorVersion";

    // Required plugin services
    private final AddOnInformation addOnInformation;
    private final Factory factory;

    // Conditional logic information
    private VersionComparator comparator;
    /**
     * Holds one entry (major) or two (major, minor); e.g. majorVersion "7" with minorVersion "0x2"
     * yields {7, 2}, and with no minorVersion it yields {7}.
     */
    private int[] versionComponents;

    public ApplicationVersionCondition
        (AddOnInformation addOnInformation
            ,Factory factory
        )
    {
        this.addOnInformation = Objects.requireNonNull(addOnInformation);
        this.factory = Objects.requireNonNull(factory);
    }

    @Override
    public void init(Map<String, String> parameters) throws PluginParseException
    {
        // A missing comparator aborts init with an IllegalArgumentException, whose text comes from
        // VTE19InternalError with the key name put into the placeholder.
        if (!parameters.containsKey(COMPARATOR_PARAM_KEY))
            throw new IllegalArgumentException(
                VTE19InternalError.message(
                    Option.of(factory.i18nResolver),
                    "Required parameter '@COMPARATOR_PARAM_KEY@' was not found"
                        .replace("@COMPARATOR_PARAM_KEY@", COMPARATOR_PARAM_KEY)
                ).getMessage()
            );
        String rawComparator = parameters.get(COMPARATOR_PARAM_KEY);
        comparator = VersionComparator.fromString(rawComparator, factory.i18nResolver);

        List<Integer> v = new ArrayList<>();
        if (!parameters.containsKey(MAJOR_VERSION_PARAM_KEY))
            throw new IllegalArgumentException(
                VTE19InternalError.message(
                    Option.of(factory.i18nResolver),
                    "Required parameter '@MAJOR_VERSION_PARAM_KEY@' was not found"
                        .replace("@MAJOR_VERSION_PARAM_KEY@", MAJOR_VERSION_PARAM_KEY)
                ).getMessage()
            );
        String rawMajor = parameters.get(MAJOR_VERSION_PARAM_KEY);
        v.add(
            decodeIntegerParameter(rawMajor, MAJOR_VERSION_PARAM_KEY)
        );

        // Minor version is optional; when it is absent, the array later passed to isJiraVersion
        // has length one.
        if (parameters.containsKey(MINOR_VERSION_PARAM_KEY))
        {
            String rawMinor = parameters.get(MINOR_VERSION_PARAM_KEY);
            v.add(
                decodeIntegerParameter(rawMinor, MINOR_VERSION_PARAM_KEY)
            );
        }

        versionComponents = convertIntegers(v);
    }

    private Integer decodeIntegerParameter(String parameterValue, String parameterName)
    {
        try
        {
            // Integer.decode accepts an optional sign and then decimal, a 0x/0X/# hexadecimal
            // prefix or a leading-zero octal form, so "12", "0xC" and "014" all give 12; any other
            // text becomes an IllegalArgumentException that names the parameter and quotes the
            // value.
            return Integer.decode(parameterValue);
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException(
                VTE19InternalError.message(
                    Option.of(factory.i18nResolver),
                    "@parameterName@ does not contain a parsable integer: @parameterValue@"
                        .replace("@parameterName@", parameterName)
                        .replace("@parameterValue@", '"' + parameterValue + '"')
                ).getMessage()
            );
        }
    }

    @Override
    public boolean shouldDisplay(Map<String, Object> context)
    {
        // The context map is not consulted; the result depends only on the comparator and version
        // parsed in init.
        return addOnInformation.isJiraVersion(comparator, versionComponents);
    }

    private static int[] convertIntegers(List<Integer> integers)
    {
        // Unboxes the list into an array in the same order, so the major version always lands at
        // index 0 and the minor version, if given, at index 1.
        int[] ret=new int[integers.size()];
        Iterator<Integer> iterator = integers.iterator();
        for(int i=0;i<ret.length;i++)
        {
            ret[i] = iterator.next();
        }
        return ret;
    }
}
