/*
 * Names the setting that picks how a trace shows in an issue's context: either an issue tab panel
 * or a web panel, with web panel as the default.
 */
package vivid.trace.data;

import vivid.polypara.annotation.Constant;

public class IssueContextTraceDisplayFormat {
    private IssueContextTraceDisplayFormat() { }

    // AO constants
    @Constant
    public static final String ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_AO_KEY = "issue-context-trace-display-format";

    /**
     * These exact strings are persisted as setting values, so renaming them would stop stored
     * choices from matching.
     */
    @Constant(rationale="Stored as a configuration setting in AO")
    public static final String ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_ISSUE_TAB_PANEL = "issuetabpanel";

    @Constant(rationale="Stored as a configuration setting in AO")
    public static final String ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_WEB_PANEL = "webpanel";
    public static final String DEFAULT_ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT =
            ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_WEB_PANEL;
}
