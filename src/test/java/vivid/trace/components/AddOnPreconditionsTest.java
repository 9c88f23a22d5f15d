/*
 * Compares, in order, the message codes of the admin add-on REST reply after changing the host.
 * One test removes the directions custom field; the other starts a host on stub data with issue
 * linking and sub-tasks switched off. VTE17 leads every list, since these tests give the host no
 * licence.
 */
package vivid.trace.components;

import static org.junit.Assert.assertEquals;

import com.atlassian.jira.issue.CustomFieldManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

import vivid.trace.TestHost;
import vivid.trace.customfield.DirectionsCFType;

/**
 * Preconditions reported with the add-on configuration: the licence and the VTDirections field
 * as errors, issue linking and sub-tasks switched off as warnings.
 */
public class AddOnPreconditionsTest {
    /**
     * Collects the code of each entry in the messages list, keeping the reply's order, because the
     * assertions compare whole lists.
     */
    private static List<Object> codes(TestHost t) {
        List<Object> codes = new ArrayList<>();
        for (Object m : (List<?>) ((Map<?, ?>) t.rest("GET", "addon", "admin", null).json()).get("messages")) {
            codes.add(((Map<?, ?>) m).get("code"));
        }
        return codes;
    }

    @Test
    public void aMissingDirectionsFieldIsAnError() throws Exception {
        TestHost t = new TestHost();
        try {
            assertEquals(java.util.Collections.singletonList("VTE17"), codes(t));
            CustomFieldManager customFieldManager = t.host.container.get(CustomFieldManager.class);
            // The field is removed from the running host's manager, so the next reply adds VTE16
            // after VTE17.
            customFieldManager.removeCustomField(DirectionsCFType.getCustomField(customFieldManager));
            assertEquals(java.util.Arrays.asList("VTE17", "VTE16"), codes(t));
        } finally {
            t.stop();
        }
    }

    @Test
    public void linkingAndSubTasksSwitchedOffAreWarnings() throws Exception {
        ObjectMapper mapper = new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        @SuppressWarnings("unchecked")
        Map<String, Object> data = mapper.readValue(new File("stubs/jira-data.json"), Map.class);
        data.put("issueLinkingEnabled", false);
        data.put("subTasksEnabled", false);
        // The edited data goes to a temporary file deleted when the JVM exits, leaving the shared
        // stub untouched.
        File file = File.createTempFile("jira-data", ".json");
        file.deleteOnExit();
        mapper.writeValue(file, data);
        // The database name is fixed, so it is used by this test alone in this class.
        TestHost t = new TestHost(file, "jdbc:hsqldb:mem:preconditions");
        try {
            assertEquals(java.util.Arrays.asList("VTE17", "VTW8", "VTW9"), codes(t));
        } finally {
            t.stop();
        }
    }
}
