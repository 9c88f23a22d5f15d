/*
 * Holds the add-on's fixed identity values as public constants. It exposes the Maven artifact
 * identifier through the ProductIdentity interface. The private constructor makes the shared
 * instance the only object of this class.
 */
package vivid.trace.jira;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import vivid.lib.ProductIdentity;
import vivid.polypara.annotation.Constant;

public class VividTraceForJiraProductIdentity implements ProductIdentity {

    public static final VividTraceForJiraProductIdentity instance = new VividTraceForJiraProductIdentity();

    @Constant
    public static final String ATLASSIAN_PLUGIN_KEY = "vivid.trace";

    public static final String
            FAMILY_NAME = "Vivid Trace",
            FULL_NAME = "Vivid Trace for Jira",
            MAVEN_ARTIFACT_ID = "vivid-trace-jira-addon",
            VERSION = "2021.1.3";

    @Override
    public final String mavenArtifactId() {
        return MAVEN_ARTIFACT_ID;
    }

    /**
     * Parsed once, when the class loads, as a UTC date-time; PageServlet formats it for the
     * logged-in user.
     */
    public static final DateTime RELEASE_DATE = new DateTime("2022-02-04", DateTimeZone.UTC);

    public static final List<String> REST_API_VERSIONS = Arrays.asList("2");

    public static final String VCS = "Git e1fff7fa377f";

    private VividTraceForJiraProductIdentity(){}
}
