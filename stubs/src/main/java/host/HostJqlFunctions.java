// Stand-in for the host (Jira's plugin framework): installs the add-on's JQL function modules.
package host;

import com.atlassian.jira.plugin.jql.function.JqlFunction;

import org.w3c.dom.Element;

/**
 * Creates the class of each {@code <jql-function>} module, hands it its module descriptor (whose
 * function name is the module's {@code <fname>}) and registers it with the search.
 */
final class HostJqlFunctions {
    private HostJqlFunctions() {}

    static void install(Host host) throws ClassNotFoundException {
        for (Element m : host.modules("jql-function")) {
            JqlFunction function = (JqlFunction) host.container.create(Class.forName(m.getAttribute("class")));
            String name = Host.elements(m, "fname").get(0).getTextContent().trim();
            function.init(() -> name);
            host.container.get(HostSearch.class).register(function);
        }
    }
}
