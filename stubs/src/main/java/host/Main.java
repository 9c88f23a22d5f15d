// Stand-in for the host (Jira): the command that starts it with the add-on.
package host;

import java.io.File;

/**
 * Starts the host with the add-on. The first argument is the data file (default
 * {@code stubs/jira-data.json}); the system properties {@code jira.port} (2990),
 * {@code jira.context} (/jira) and {@code jira.home} (jira-home) set the rest.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/jira-data.json");
        int port = Integer.parseInt(System.getProperty("jira.port", "2990"));
        String contextPath = System.getProperty("jira.context", "/jira");
        File home = new File(System.getProperty("jira.home", "jira-home"));
        Host host = Host.start(data, port, contextPath,
            "jdbc:hsqldb:file:" + new File(home, "db/ao").getAbsolutePath() + ";shutdown=true");
        System.out.println("Jira stand-in with the add-on at " + host.baseUrl() + "/ (data " + data + ", home " + home + ")");
    }
}
