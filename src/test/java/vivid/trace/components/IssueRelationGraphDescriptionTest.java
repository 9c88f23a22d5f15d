package vivid.trace.components;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;

import vivid.lib.messages.MessageSet;
import vivid.trace.TestHost;
import vivid.trace.iac.IssueAttributeCollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The relation graph description of two issues carries the lookup maps their layout needs and the
 * projects and users the collector saw.
 */
public class IssueRelationGraphDescriptionTest {
    private final TestHost t = new TestHost();

    @After
    public void stop() throws Exception {
        t.stop();
    }

    @Test
    public void descriptionHoldsTheLayoutsLookupMapsAndTheIssuesProjectsAndUsers() throws Exception {
        String layout = "[[{\"id\":\"issuetype\"},{\"id\":\"key\"},{\"id\":\"assignee\"},{\"id\":\"project\"}]]";
        IssueAttributeCollector collector = new IssueAttributeCollector(layout);
        Map<String, Map<String, Object>> issues = new HashMap<>();
        for (String key : Arrays.asList("ABC-1", "XYZ-1")) {
            issues.put(key, collector.collect(t.host.services.issue(t.host.services.data().issue(key))));
        }

        Map<String, Object> description = t.host.container.get(TraceComponents.class).issueRelationGraphDescription(
            layout, MessageSet.of(), Collections.singletonList(Arrays.asList("XYZ-1", "ABC-1")), issues, collector,
            t.host.services.user("admin")).toJavaMap();

        assertEquals("{issuetype=10001, key=ABC-1, assignee=alice, project=10000}", issues.get("ABC-1").toString());
        assertEquals("Story", ((Map<?, ?>) ((Map<?, ?>) description.get("issueTypeMap")).get("10001")).get("name"));
        assertEquals("{alice={name=Alice Able}, bob={name=Bob Baker}}", new TreeMap<>((Map<?, ?>) description.get("userMap")).toString());
        assertEquals("XYZ", ((Map<?, ?>) ((Map<?, ?>) description.get("projectMap")).get("10001")).get("key"));
        assertEquals(2, ((Map<?, ?>) description.get("projectMap")).size());
        assertFalse(description.containsKey("issuePriorityMap") || description.containsKey("issueStatusMap"));
        assertEquals(issues, description.get("issues"));
    }
}
