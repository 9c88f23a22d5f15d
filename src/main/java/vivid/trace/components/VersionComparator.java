/*
 * Maps the short operator names "lt", "le", "eq", "ne", "ge" and "gt" to tests on the sign of a
 * comparison result, where negative means less and zero means equal. fromString finds an operator
 * by name, and compare applies its test. For example, AT_LEAST.compare(0) is true and
 * BEFORE.compare(1) is false.
 */
package vivid.trace.components;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.Tuple;
import io.vavr.collection.HashMap;
import io.vavr.collection.Stream;
import io.vavr.control.Option;

import java.util.Arrays;
import java.util.Map;

import vivid.lib.messages.VTE19InternalError;

public enum VersionComparator {
    BEFORE("lt", (x) -> x < 0),
    AT_MOST("le", (x) -> x <= 0),
    IS("eq", (x) -> x == 0),
    IS_NOT("ne", (x) -> x != 0),
    AT_LEAST("ge", (x) -> x >= 0),
    AFTER("gt", (x) -> x > 0);

    /**
     * Built once from all six constants and keyed by operator name, so lookups are case-sensitive.
     */
    private static final Map<String, VersionComparator> NAME_MAP = HashMap.ofEntries(Stream.ofAll(Arrays.asList(VersionComparator.values())).map(value -> Tuple.of(value.operatorName, value))).toJavaMap();

    private final String operatorName;
    private transient final Cmp cmp;

    private interface Cmp {
        boolean compare(final int comparisonResult);
    }

    VersionComparator(final String operatorName, final Cmp cmp) {
        this.operatorName = operatorName;
        this.cmp = cmp;
    }

    public boolean compare(final int comparisonResult) {
        return this.cmp.compare(comparisonResult);
    }

    public static VersionComparator fromString(final String operatorName, final I18nResolver i18nResolver) {
        // An unknown name such as "LT" throws IllegalArgumentException carrying the localized
        // internal-error message.
        if (!NAME_MAP.containsKey(operatorName))
            throw new IllegalArgumentException(VTE19InternalError.message(Option.of(i18nResolver), "There is no VersionComparator operator named '" + operatorName + "'").getMessage());
        return NAME_MAP.get(operatorName);
    }
}
