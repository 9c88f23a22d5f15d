package vivid.trace.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.atlassian.jira.config.managedconfiguration.ConfigurationItemAccessLevel;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;

import org.junit.Test;

import vivid.trace.TestHost;
import vivid.trace.customfield.DirectionsCFType;

/**
 * Plugin start: the VTDirections field exists and is locked, and an issue's value is its
 * directions bit mask.
 */
public class VTPluginLifecycleTest {
    @Test
    public void startCreatesAndLocksTheDirectionsField() throws Exception {
        TestHost t = new TestHost();
        try {
            CustomField field = DirectionsCFType.getCustomField(t.host.container.get(CustomFieldManager.class));
            assertNotNull(field);
            assertEquals(ConfigurationItemAccessLevel.LOCKED, t.host.container.get(ManagedConfigurationItemService.class)
                .getManagedCustomField(field).getConfigurationItemAccessLevel());
            // ABC-2: sub-tasks (2), an inward link (4) and an outward link (8); ABC-3: a parent (1).
            assertEquals(14.0, t.host.services.issue(t.host.services.data().issue("ABC-2")).getCustomFieldValue(field));
            assertEquals(1.0, t.host.services.issue(t.host.services.data().issue("ABC-3")).getCustomFieldValue(field));
        } finally {
            t.stop();
        }
    }
}
