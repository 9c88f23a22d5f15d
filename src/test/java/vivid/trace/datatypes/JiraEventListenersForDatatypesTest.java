/*
 * Each test gets its own TestHost, since JUnit builds a new instance per test method, and the
 * After method stops it. The tests set up data through REST as the owning users. They then delete
 * a user, group, project role or project through Jira's API as admin. Finally they count rows
 * straight in the Active Objects tables, or read them back through REST, to show that entries of
 * the deleted object are gone and the others stay.
 */
package vivid.trace.datatypes;

import java.util.List;
import java.util.Map;

import net.java.ao.RawEntity;

import org.junit.After;
import org.junit.Test;

import vivid.trace.TestHost;
import vivid.trace.ao.AccessControlAO;
import vivid.trace.ao.MRUAO;
import vivid.trace.ao.ObjectKeyValueAO;
import vivid.trace.ao.TraceConfigurationAO;

import static org.junit.Assert.assertEquals;

/**
 * Jira's deletion calls through the host, each publishing its deletion event, drop what the add-on
 * stored for the deleted object and keep what it stored for others.
 */
public class JiraEventListenersForDatatypesTest {
    private final TestHost t = new TestHost();

    @After
    public void stop() throws Exception {
        t.stop();
    }

    private int create(String user) {
        // POSTs a trace named after its user with an empty configuration, and returns the new ID
        // taken from the reply.
        return (Integer) ((Map<?, ?>) t.rest("POST", "trace", user, "{\"name\":\"" + user + "\",\"configuration\":\"{}\"}").json()).get("id");
    }

    private void setAcl(int id, String user, String acl) {
        // Replaces the trace's ACL as the given user, who must be allowed to edit it, or the 200
        // check fails.
        assertEquals(200, t.rest("PUT", "trace/" + id, user, "{\"acl\":" + acl + "}").status);
    }

    private void delete(String path) {
        // Goes through call rather than rest, so the path reaches Jira's own API under
        // /rest/api/2, which answers 204 on success.
        assertEquals(204, t.call("DELETE", "/rest/api/2/" + path, "admin", null, null, null).status);
    }

    private int count(Class<? extends RawEntity<Integer>> type, String where, Object... parameters) {
        // Counts rows of an entity table that match an SQL where clause, with each ? filled from
        // the parameters in order.
        return t.host.activeObjects.count(type, where, parameters);
    }

    private String aclIds(int id) {
        StringBuilder ids = new StringBuilder();
        // Reads the ACL as bob, so bob must still be able to view the trace. Each id is appended
        // after a space, for example " bob jira-users".
        for (Object ace : (List<?>) ((Map<?, ?>) t.rest("GET", "trace/" + id + "?key=acl", "bob", null).json()).get("acl")) {
            ids.append(' ').append(((Map<?, ?>) ace).get("id"));
        }
        return ids.toString();
    }

    @Test
    public void userDeletionDropsPreferencesRecentTracesAclEntriesAndCreatorName() {
        assertEquals(204, t.rest("PUT", "user", "bob", "{\"distance\":\"5\"}").status);
        t.rest("PUT", "user", "alice", "{\"distance\":\"7\"}");
        int bobs = create("bob");
        int alices = create("alice");
        setAcl(alices, "alice", "[{\"type\":\"user\",\"id\":\"alice\",\"aspect\":\"owner\"},{\"type\":\"user\",\"id\":\"bob\",\"aspect\":\"viewer\"}]");
        // After this view, bob's recent traces hold two entries: his own trace and alice's.
        assertEquals(200, t.rest("GET", "trace/" + alices, "bob", null).status);
        assertEquals(2, ((List<?>) t.rest("GET", "trace/mru", "bob", null).json()).size());

        delete("user?username=bob");

        assertEquals(0, count(ObjectKeyValueAO.class, "OT = ? AND OI = ?", "user", "bob"));
        assertEquals(0, count(MRUAO.class, "U = ?", "bob"));
        // bob's viewer entry on alice's trace is gone, while her owner entry below stays.
        assertEquals(0, count(AccessControlAO.class, "PTYPE = ? AND PID = ?", "user", "bob"));
        assertEquals("7", ((Map<?, ?>) t.rest("GET", "user", "alice", null).json()).get("distance"));
        // alice's recent list still holds her own trace.
        assertEquals(1, ((List<?>) t.rest("GET", "trace/mru", "alice", null).json()).size());
        assertEquals(1, count(AccessControlAO.class, "OI = ? AND ASPECT = ? AND PID = ?", "" + alices, "owner", "alice"));
        // bob's trace itself stays, but its creator column U becomes null.
        assertEquals(1, count(TraceConfigurationAO.class, "ID = ? AND U IS NULL", bobs));
        assertEquals(1, count(TraceConfigurationAO.class, "ID = ? AND U = ?", alices, "alice"));
    }

    @Test
    public void groupDeletionDropsItsAclEntries() {
        int id = create("bob");
        setAcl(id, "bob", "[{\"type\":\"user\",\"id\":\"bob\",\"aspect\":\"owner\"},{\"type\":\"group\",\"id\":\"developers\",\"aspect\":\"editor\"},"
            + "{\"type\":\"group\",\"id\":\"jira-users\",\"aspect\":\"viewer\"}]");

        delete("group?groupname=developers");

        // The developers editor entry is gone; the owner bob and the jira-users viewer remain, in
        // that order.
        assertEquals(" bob jira-users", aclIds(id));
    }

    @Test
    public void projectRoleDeletionDropsItsAclEntries() {
        assertEquals(200, t.rest("PUT", "project/ABC", "admin",
            "{\"trace-visibility\":[{\"type\":\"project-role\",\"id\":\"10001\"},{\"type\":\"project-role\",\"id\":\"10002\"}]}").status);

        delete("role/10001");

        Map<?, ?> visibility = (Map<?, ?>) ((Map<?, ?>) t.rest("GET", "project/ABC?key=trace-visibility", "admin", null).json()).get("trace-visibility");
        List<?> project = (List<?>) visibility.get("project");
        assertEquals(1, project.size());
        assertEquals("10002", ((Map<?, ?>) project.get(0)).get("id"));
    }

    @Test
    public void projectDeletionDropsItsSettingsAndAclEntries() {
        // issueFieldsJson holds a JSON string, hence the escaped quotes. Both projects get the
        // same settings, one jira-users group entry each.
        String settings = "{\"issueFieldsJson\":\"[[{\\\"id\\\":\\\"key\\\"}]]\",\"trace-visibility\":[{\"type\":\"group\",\"id\":\"jira-users\"}]}";
        assertEquals(200, t.rest("PUT", "project/ABC", "admin", settings).status);
        assertEquals(200, t.rest("PUT", "project/XYZ", "admin", settings).status);

        // ABC's settings rows, as project 10000, are counted before the deletion and compared
        // afterwards, so the test does not depend on how many rows a PUT writes.
        int abcSettings = count(ObjectKeyValueAO.class, "OT = ? AND OI = ?", "project", "10000");

        delete("project/XYZ");

        assertEquals(0, count(ObjectKeyValueAO.class, "OT = ? AND OI = ?", "project", "10001"));
        assertEquals(0, count(AccessControlAO.class, "OBJ = ? AND OI = ?", "project", "10001"));
        assertEquals(abcSettings, count(ObjectKeyValueAO.class, "OT = ? AND OI = ?", "project", "10000"));
        assertEquals(1, count(AccessControlAO.class, "OBJ = ? AND OI = ?", "project", "10000"));
    }
}
