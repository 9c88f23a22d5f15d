/*
 * Keeps add-on-wide settings as key/value rows through the ObjectKeyValue helpers, each under a
 * composite key of object type, object id and setting key. Getters fall back to the defaults in
 * vivid.trace.data.AddOnConfiguration when no row exists. Numeric setters raise values below a
 * minimum before storing them as decimal strings. Reset methods delete the row, so the default
 * applies again on the next read. Trace visibility is handed to TraceVisibilityAccessControl and
 * is not stored through these keys.
 */
package vivid.trace.components;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.control.Option;

import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import vivid.trace.accesscontrols.TraceVisibilityAccessControl;
import vivid.trace.datatypes.ObjectKeyValue;

@Named
public class AddOnConfiguration {
    private final ActiveObjects activeObjects;
    private final TraceVisibilityAccessControl traceVisibilityAccessControl;

    /**
     * Each constant names one stored row. All of them share object type "addon" and object id "0"
     * and differ only in the setting key.
     */
    private enum AddOnConfigurationCompositeKey implements ObjectKeyValue.CompositeKey {
        GRAPH_TRAVERSAL_TIME_LIMIT_COMPOSITE_KEY("addon", "0", "graph-traversal-time-limit"),
        ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT("addon", "0", "issue-context-trace-display-format"),
        ISSUE_COUNT_SOFT_MAXIMUM_COMPOSITE_KEY("addon", "0", "issue-count-soft-maximum"),
        VIVID_ISSUED_LICENSE_COMPOSITE_KEY("addon", "0", "vivid-issued-license");

        final String objectType;
        final String objectId;
        final String key;

        AddOnConfigurationCompositeKey(String objectType, String objectId, String key) {
            this.objectType = objectType;
            this.objectId = objectId;
            this.key = key;
        }

        @Override
        public String getObjectType() {
            return objectType;
        }

        @Override
        public String getObjectId() {
            return objectId;
        }

        @Override
        public String getKey() {
            return key;
        }
    }

    @Inject
    public AddOnConfiguration(@ComponentImport ActiveObjects activeObjects, TraceVisibilityAccessControl traceVisibilityAccessControl) {
        this.activeObjects = activeObjects;
        this.traceVisibilityAccessControl = traceVisibilityAccessControl;
    }

    /**
     * Reads the stored row as an int, or returns the default constant when the row is absent.
     */
    public int getGraphTraversalTimeLimit() {
        return ObjectKeyValue.getAsInt(
            activeObjects, AddOnConfigurationCompositeKey.GRAPH_TRAVERSAL_TIME_LIMIT_COMPOSITE_KEY,
            vivid.trace.data.AddOnConfiguration.GRAPH_TRAVERSAL_TIME_LIMIT_DEFAULT);
    }

    /**
     * Math.max lifts anything under the minimum up to it. With a minimum M, passing a smaller
     * value or a negative number stores M, while values at or above M are stored unchanged.
     */
    public void setGraphTraversalTimeLimit(int value) {
        ObjectKeyValue.updateOrCreate(
            activeObjects, AddOnConfigurationCompositeKey.GRAPH_TRAVERSAL_TIME_LIMIT_COMPOSITE_KEY,
            Integer.toString(Math.max(value, vivid.trace.data.AddOnConfiguration.GRAPH_TRAVERSAL_TIME_LIMIT_MIN_VALUE)));
    }

    /**
     * Deleting the row, rather than writing the default, means later reads follow whatever the
     * default constant is at that time.
     */
    public void resetGraphTraversalTimeLimit() {
        ObjectKeyValue.delete(
            activeObjects, AddOnConfigurationCompositeKey.GRAPH_TRAVERSAL_TIME_LIMIT_COMPOSITE_KEY);
    }

    /**
     * Same read path as the time limit, with its own key and default.
     */
    public int getIssueCountSoftMaximum() {
        return ObjectKeyValue.getAsInt(
            activeObjects, AddOnConfigurationCompositeKey.ISSUE_COUNT_SOFT_MAXIMUM_COMPOSITE_KEY,
            vivid.trace.data.AddOnConfiguration.ISSUE_COUNT_SOFT_MAXIMUM_DEFAULT);
    }

    /**
     * Clamped to its own minimum with Math.max, like the time limit.
     */
    public void setIssueCountSoftMaximum(int value) {
        ObjectKeyValue.updateOrCreate(
            activeObjects, AddOnConfigurationCompositeKey.ISSUE_COUNT_SOFT_MAXIMUM_COMPOSITE_KEY,
            Integer.toString(Math.max(value, vivid.trace.data.AddOnConfiguration.ISSUE_COUNT_SOFT_MAXIMUM_MIN_VALUE)));
    }

    public void resetIssueCountSoftMaximum() {
        ObjectKeyValue.delete(
            activeObjects, AddOnConfigurationCompositeKey.ISSUE_COUNT_SOFT_MAXIMUM_COMPOSITE_KEY);
    }

    /**
     * When no row exists the result is "webpanel". A stored value is returned as-is, without
     * checking it against any known format.
     */
    public String getIssueContextTraceDisplayFormat() {
        Option<String> valueOption =
            ObjectKeyValue.getValue(
                activeObjects, AddOnConfigurationCompositeKey.ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT);

        if(valueOption.isDefined()) {
            return valueOption.get();
        } else {
            return "webpanel";
        }
    }

    /**
     * Stores the given string with no validation or clamping.
     */
    public void setIssueContextTraceDisplayFormat(String value) {
        ObjectKeyValue.updateOrCreate(
            activeObjects, AddOnConfigurationCompositeKey.ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT, value);
    }

    /**
     * Asks the access control for the add-on level setting, with NAME as the only optional field
     * requested.
     */
    public Object getTraceVisibility() {
        return traceVisibilityAccessControl.getForAddOn(TraceVisibilityAccessControl.OptionalFields.NAME);
    }

    public void setTraceVisibility(Collection<Map<String, String>> members) {
        traceVisibilityAccessControl.setForAddOn(members);
    }

    public void resetTraceVisibility() {
        traceVisibilityAccessControl.deleteForAddOn();
    }

    /**
     * Empty when no license row exists; there is no default value here.
     */
    public Option<String> getVividIssuedLicense() {
        return ObjectKeyValue.getValue(
            activeObjects, AddOnConfigurationCompositeKey.VIVID_ISSUED_LICENSE_COMPOSITE_KEY);
    }

    /**
     * The raw license text is stored unparsed; checking it is left to whoever reads it.
     */
    public void setVividIssuedLicense(String rawLicense) {
        ObjectKeyValue.updateOrCreate(
            activeObjects, AddOnConfigurationCompositeKey.VIVID_ISSUED_LICENSE_COMPOSITE_KEY, rawLicense);
    }

    public void removeVividIssuedLicense() {
        ObjectKeyValue.delete(
            activeObjects, AddOnConfigurationCompositeKey.VIVID_ISSUED_LICENSE_COMPOSITE_KEY);
    }
}
