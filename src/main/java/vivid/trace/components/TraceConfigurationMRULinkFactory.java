/*
 * Builds the links of a recent-traces section in a web menu from the logged-in user's MRU list.
 * getItems gets the entries from TraceConfigurationMRU, which may prune them first, then resolves
 * each id through TraceConfigurations and skips ids that no longer resolve. It returns at most
 * five web items, each pointing at the trace servlet with the id as its "trace" parameter.
 */
package vivid.trace.components;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.web.api.WebItem;
import com.atlassian.plugin.web.api.model.WebFragmentBuilder;
import com.atlassian.plugin.web.api.provider.WebItemProvider;

import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vivid.trace.ao.MRUAO;
import vivid.trace.ao.TraceConfigurationAO;
import vivid.trace.datatypes.TraceConfigurations;
import vivid.trace.jira.servlets.TraceServlet;

public class TraceConfigurationMRULinkFactory implements WebItemProvider {
    private static final String GLOBAL_NAVIGATION_MENU_LOCATION = "vivid-trace-menu/vivid-trace-recent-traces-section";
    private static final int GLOBAL_NAVIGATION_MENU_MAX_ITEMS = 5;

    private final Factory f;
    private final TraceConfigurationMRU traceConfigurationMRU;
    private final TraceConfigurations traceConfigurations;

    public TraceConfigurationMRULinkFactory(final Factory f,
                                            final TraceConfigurationMRU traceConfigurationMRU,
                                            final TraceConfigurations traceConfigurations) {
        this.f = f;
        this.traceConfigurationMRU = traceConfigurationMRU;
        this.traceConfigurations = traceConfigurations;
    }


    /**
     * Hands out 0, 1, 2 and so on; it is advanced only for links that are kept.
     */
    private static class Counter {
        private int ctr = 0;
        public int next() { return ctr++; }
    }

    @Override
    public Iterable<WebItem> getItems(final Map<String, Object> context) {
        final ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser();
        final List<MRUAO> entities = traceConfigurationMRU.getMRUs(user);
        final List<WebItem> links = new ArrayList<>();
        final Counter ctr = new Counter();
        for (final MRUAO mru : entities) {
            // MRU rows store the id as a decimal string, so it is parsed back to an int for the
            // lookup.
            final Option<TraceConfigurationAO> traceConfiguration = traceConfigurations.get(Integer.parseInt(mru.getObjectId()));
            if (traceConfiguration.isEmpty())
                continue;
            // Taken after the lookup succeeds, so if the second entry is gone the third entry gets
            // 0-based id 1 and ids and weights stay gapless.
            final int id = ctr.next();
            final String label = traceConfiguration.get().getName();
            final String url = f.getContextPath() + TraceServlet.SERVLET_URI_FRAGMENT + "?trace=" + mru.getObjectId();
            links.add(new WebFragmentBuilder(id).id("vivid-trace-trace-configuration-link-" + id).label(label).title(label).webItem(GLOBAL_NAVIGATION_MENU_LOCATION).url(url).build());
            // Stops after five links, so older entries are never looked up.
            if (links.size() >= GLOBAL_NAVIGATION_MENU_MAX_ITEMS)
                break;
        }
        return links;
    }
}
