/*
 * Builds a host on a new in-memory HSQLDB database and checks what the upgrade produced, only
 * through REST replies read as admin, bob or alice. The first test writes legacy plugin settings
 * into a copy of the stub Jira data. The second writes rows straight into the legacy v2021_1
 * tables before the host starts on the same database URL. Each test stops its TestHost in a
 * finally block, so a failing assertion still releases it.
 */
package vivid.trace.ao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.HostActiveObjects;

import io.vavr.collection.HashMap;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vivid.trace.TestHost;
import vivid.trace.ao.v2021_1.AddOnSettingAO;
import vivid.trace.ao.v2021_1.ProjectConfigurationAO;
import vivid.trace.ao.v2021_1.TraceConfAO;
import vivid.trace.ao.v2021_1.UserPreferenceAO;

/**
 * The upgrade tasks the host runs at start on a database without a model version: legacy plugin
 * settings (v1_4) and legacy rows (v2021_1) end up where the REST API reads them.
 */
public class UpgradeTasksTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * GETs a REST path as the given user and fails the test unless the status is 200, using the
     * reply's own text as the assertion message. The cast assumes the body is a JSON object.
     */
    private static Map<?, ?> json(TestHost t, String path, String user) {
        TestHost.Reply reply = t.rest("GET", path, user, null);
        assertEquals(reply.toString(), 200, reply.status);
        return (Map<?, ?>) reply.json();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void legacyPluginSettingsMoveIntoActiveObjects() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // The stub data file may hold comments, which Jackson rejects unless this feature is on.
        mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        Map<String, Object> data = mapper.readValue(new File("stubs/jira-data.json"), Map.class);
        // Three legacy settings are added: two project-scoped keys under global and one add-on key
        // under byKey. Each vavr map is turned into a java.util map before Jackson writes it.
        data.put("pluginSettings", HashMap.of(
            "global", HashMap.of(
                "vivid.trace:PROJECT_KEY_XYZ:FOLLOW_ISSUE_LINK_TYPE_IDS", HashMap.of("10000", "true", "10001", "false").toJavaMap(),
                "vivid.trace:PROJECT_KEY_ABC:ISSUE_FIELDS", "[\"summary\"]").toJavaMap(),
            "byKey", HashMap.of(
                "ADD_ON_CONFIGURATION", HashMap.of("ISSUE_COUNT_SOFT_MAXIMUM", "250").toJavaMap()).toJavaMap()
        ).toJavaMap());
        // The altered data goes to a temporary file, so the shared stub stays untouched; the rule
        // deletes the file after the test.
        File dataFile = folder.newFile("jira-data.json");
        mapper.writeValue(dataFile, data);

        // The nanoTime suffix names a new in-memory database, so no rows from another test reach
        // the upgrade tasks.
        TestHost t = new TestHost(dataFile, "jdbc:hsqldb:mem:settings" + System.nanoTime());
        try {
            // The stored string 250 comes back as the number 250 under current.
            assertEquals(250, ((Map<?, ?>) json(t, "addon", "admin").get("issue-count-soft-maximum")).get("current"));
            // Of the two link type IDs, only 10000 was mapped to true, so the list holds just that
            // one.
            assertEquals(Collections.singletonList("10000"), json(t, "project/XYZ?key=issueLinkTypes", "bob").get("issueLinkTypes"));
            assertEquals("[\"summary\"]", json(t, "project/ABC?key=issueFieldsJson", "bob").get("issueFieldsJson"));
            // After the move, the legacy global map and the ADD_ON_CONFIGURATION entry under byKey
            // are both empty.
            assertTrue(t.host.services.data().pluginSettings.global.isEmpty());
            assertTrue(t.host.services.data().pluginSettings.byKey.get("ADD_ON_CONFIGURATION").isEmpty());
        } finally {
            t.stop();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void legacyRowsMoveIntoTheCurrentTables() throws Exception {
        // The legacy tables are created and filled in this database before the host starts on the
        // same URL, so its upgrade tasks find old rows.
        String url = "jdbc:hsqldb:mem:legacy" + System.nanoTime();
        HostActiveObjects legacy = new HostActiveObjects(url);
        legacy.migrate(AccessControlAO.class, AddOnSettingAO.class, ProjectConfigurationAO.class, TraceConfAO.class,
            UserPreferenceAO.class);
        // A legacy access-control row for project 10000 that grants project role 10001. The REST
        // check below reads it back as a project-role entry named Developers.
        legacy.create(AccessControlAO.class, HashMap.<String, Object>of("OBJ", "project,10000",
            "ASPECT", "projectContextualTraceVisibility", "PTYPE", "projectrole", "PID", "10001").toJavaMap());
        legacy.create(AddOnSettingAO.class, HashMap.<String, Object>of("K", "issueContextTraceDisplayFormat", "V", "issuetabpanel").toJavaMap());
        // A time limit stored as text that is no number.
        legacy.create(AddOnSettingAO.class, HashMap.<String, Object>of("K", "graphTraversalTimeLimit", "V", "soon").toJavaMap());
        legacy.create(ProjectConfigurationAO.class, HashMap.<String, Object>of("P", 10000L, "K", "ISSUE_FIELDS_JSON", "V", "[\"key\"]").toJavaMap());
        legacy.create(TraceConfAO.class, HashMap.<String, Object>of("C", "{}", "N", "Legacy", "U", "alice").toJavaMap());
        // bob's legacy distance preference; after the upgrade, the user REST reply shows it as an
        // empty string.
        legacy.create(UserPreferenceAO.class, HashMap.<String, Object>of("U", "bob", "K", "distance", "V", "unlimited").toJavaMap());

        // The unchanged stub data file is enough here, since the legacy state lives in the
        // database.
        TestHost t = new TestHost(new File("stubs/jira-data.json"), url);
        try {
            Map<?, ?> addOn = json(t, "addon", "admin");
            assertEquals("issuetabpanel", addOn.get("issue-context-trace-display-format"));
            // A stored value that is no number reads as the default.
            assertEquals(3000, ((Map<?, ?>) addOn.get("graph-traversal-time-limit")).get("current"));
            // Two key parameters ask for both project settings in one reply.
            Map<?, ?> project = json(t, "project/ABC?key=issueFieldsJson&key=trace-visibility", "admin");
            assertEquals("[\"key\"]", project.get("issueFieldsJson"));
            assertEquals("[{aspect=trace-visibility, id=10001, name=Developers, type=project-role}]",
                ((Map<?, ?>) project.get("trace-visibility")).get("project").toString());
            // The only legacy trace row is read as trace 1. alice, named in its U column, reads it
            // as its owner and as a favourite.
            Map<?, ?> trace = json(t, "trace/1?key=name&key=effective-access&key=favorite", "alice");
            assertEquals(HashMap.of("name", "Legacy", "effective-access", "owner", "favorite", true).toJavaMap(), trace);
            assertEquals("", json(t, "user", "bob").get("distance"));
        } finally {
            t.stop();
        }
    }
}
