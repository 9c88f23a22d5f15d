package vivid.trace.components;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;

import vivid.trace.jira.VividTraceForJiraProductIdentity;

/**
 * Facts about the running add-on and the Jira instance it is installed in.
 */
@Named
public class AddOnInformation {

    private final ApplicationProperties applicationProperties;

    @Inject
    public AddOnInformation(@ComponentImport ApplicationProperties applicationProperties) {
        this.applicationProperties = Objects.requireNonNull(applicationProperties);
    }

    public String getAddOnVersion() {
        return VividTraceForJiraProductIdentity.VERSION;
    }

    /**
     * Compares Jira's version with the given components, major first, over as many components as
     * are given. For example, Jira 8.20.1 against {8, 13} gives a positive result, so AT_LEAST and
     * AFTER are true, and against {8} gives 0, so IS is true.
     */
    public boolean isJiraVersion(final VersionComparator comparator, final int[] versionComponents) {
        // Any non-digit run separates components, so "8.20.1-m0001" reads as 8, 20, 1, 1.
        final String[] jiraVersion = applicationProperties.getVersion().split("\\D+");
        int comparison = 0;
        for (int i = 0; i < versionComponents.length && comparison == 0; i++) {
            // A component that Jira's version lacks counts as 0.
            final int jiraComponent = i < jiraVersion.length ? Integer.parseInt(jiraVersion[i]) : 0;
            comparison = Integer.compare(jiraComponent, versionComponents[i]);
        }
        return comparator.compare(comparison);
    }
}
