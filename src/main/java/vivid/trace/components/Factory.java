/*
 * Bundles host services imported with @ComponentImport, plus AddOnInformation, into one injectable
 * object. It exposes them as public final fields so other code can take a single dependency
 * instead of many. The constructor null-checks every field except webSudoManager and
 * xsrfTokenGenerator, so a missing service among the others fails with a NullPointerException when
 * the bean is created. A few helpers build common values from these services: the canonical base
 * URL, the current page's required resources, an HTML message adapter, and plugin resource URLs.
 */
package vivid.trace.components;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.jql.util.JqlIssueSupport;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.security.xsrf.XsrfTokenGenerator;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.jira.timezone.TimeZoneService;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.webresource.WebResourceUrlProvider;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.websudo.WebSudoManager;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.RequiredResources;

import io.vavr.control.Option;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;

import vivid.lib.messages.HtmlMessageReportingAdapter;

@Named
public class Factory {
    public final AddOnInformation addOnInformation;
    public final ApplicationProperties applicationProperties;
    public final CustomFieldManager customFieldManager;
    public final DateTimeFormatterFactory dateTimeFormatterFactory;
    public final GlobalPermissionManager globalPermissionManager;
    public final GroupManager groupManager;
    public final I18nResolver i18nResolver;
    /**
     * The same resolver as i18nResolver, wrapped for code that takes an Option. It is never empty,
     * because the constructor rejects a null resolver.
     */
    public final Option<I18nResolver> i18nResolverOption;
    public final IssueLinkManager issueLinkManager;
    public final IssueLinkTypeManager issueLinkTypeManager;
    public final IssueTypeManager issueTypeManager;
    public final JiraAuthenticationContext jiraAuthenticationContext;
    public final JqlIssueSupport jqlIssueSupport;
    public final LoginUriProvider loginUriProvider;
    public final PageBuilderService pageBuilderService;
    public final PermissionManager permissionManager;
    public final PluginAccessor pluginAccessor;
    public final ProjectManager projectManager;
    public final ProjectRoleManager projectRoleManager;
    public final SearchService searchService;
    public final TimeZoneService timeZoneService;
    public final UserManager userManager;
    public final VelocityTemplatingEngine velocityTemplatingEngine;
    public final WebResourceUrlProvider webResourceUrlProvider;
    public final WebSudoManager webSudoManager;
    public final XsrfTokenGenerator xsrfTokenGenerator;

    @Inject
    public Factory(
        AddOnInformation addOnInformation,
        @ComponentImport ApplicationProperties applicationProperties,
        @ComponentImport CustomFieldManager customFieldManager,
        @ComponentImport DateTimeFormatterFactory dateTimeFormatterFactory,
        @ComponentImport GlobalPermissionManager globalPermissionManager,
        @ComponentImport GroupManager groupManager,
        @ComponentImport I18nResolver i18nResolver,
        @ComponentImport IssueLinkManager issueLinkManager,
        @ComponentImport IssueLinkTypeManager issueLinkTypeManager,
        @ComponentImport IssueTypeManager issueTypeManager,
        @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
        @ComponentImport JqlIssueSupport jqlIssueSupport,
        @ComponentImport LoginUriProvider loginUriProvider,
        @ComponentImport PageBuilderService pageBuilderService,
        @ComponentImport PermissionManager permissionManager,
        @ComponentImport PluginAccessor pluginAccessor,
        @ComponentImport ProjectManager projectManager,
        @ComponentImport ProjectRoleManager projectRoleManager,
        @ComponentImport SearchService searchService,
        @ComponentImport TimeZoneService timeZoneService,
        @ComponentImport UserManager userManager,
        @ComponentImport VelocityTemplatingEngine velocityTemplatingEngine,
        @ComponentImport WebResourceUrlProvider webResourceUrlProvider,
        @ComponentImport WebSudoManager webSudoManager,
        @ComponentImport XsrfTokenGenerator xsrfTokenGenerator
    ) {
        this.addOnInformation = Objects.requireNonNull(addOnInformation);
        this.applicationProperties = Objects.requireNonNull(applicationProperties);
        this.customFieldManager = Objects.requireNonNull(customFieldManager);
        this.dateTimeFormatterFactory = Objects.requireNonNull(dateTimeFormatterFactory);
        this.globalPermissionManager = Objects.requireNonNull(globalPermissionManager);
        this.groupManager = Objects.requireNonNull(groupManager);
        this.i18nResolver = Objects.requireNonNull(i18nResolver);
        // Option.of on a value already checked for null always gives a defined Option.
        this.i18nResolverOption = Option.of(Objects.requireNonNull(i18nResolver));
        this.issueLinkManager = Objects.requireNonNull(issueLinkManager);
        this.issueLinkTypeManager = Objects.requireNonNull(issueLinkTypeManager);
        this.issueTypeManager = Objects.requireNonNull(issueTypeManager);
        this.jiraAuthenticationContext = Objects.requireNonNull(jiraAuthenticationContext);
        this.jqlIssueSupport = Objects.requireNonNull(jqlIssueSupport);
        this.loginUriProvider = Objects.requireNonNull(loginUriProvider);
        this.pageBuilderService = Objects.requireNonNull(pageBuilderService);
        this.permissionManager = Objects.requireNonNull(permissionManager);
        this.pluginAccessor = Objects.requireNonNull(pluginAccessor);
        this.projectManager = Objects.requireNonNull(projectManager);
        this.projectRoleManager = Objects.requireNonNull(projectRoleManager);
        this.searchService = Objects.requireNonNull(searchService);
        this.timeZoneService = Objects.requireNonNull(timeZoneService);
        this.userManager = Objects.requireNonNull(userManager);
        this.velocityTemplatingEngine = Objects.requireNonNull(velocityTemplatingEngine);
        this.webResourceUrlProvider = Objects.requireNonNull(webResourceUrlProvider);
        // Unlike the fields above, these two are not null-checked, so they hold whatever injection
        // supplied.
        this.webSudoManager = webSudoManager;
        this.xsrfTokenGenerator = xsrfTokenGenerator;
    }

    /**
     * Returns the full canonical base URL resolved by ApplicationProperties, not a bare path
     * segment.
     */
    public String getContextPath() {
        return applicationProperties.getBaseUrl(UrlMode.CANONICAL);
    }

    /**
     * Fetches the assembler again on each call, so the resources belong to whichever page is being
     * built when this is called.
     */
    public RequiredResources getRequiredResources() {
        return pageBuilderService.assembler().resources();
    }

    /**
     * Builds a new adapter on every call; callers do not share one.
     */
    public HtmlMessageReportingAdapter newHtmlMessageReportingAdapter() {
        return new HtmlMessageReportingAdapter(applicationProperties, i18nResolver);
    }

    /**
     * Prefixes the plugin key so callers pass only the module name. For example, "graph" is
     * required as "vivid.trace:graph".
     */
    public void requireOwnWebResource(String webResourceKey) {
        getRequiredResources().requireWebResource("vivid.trace:" + webResourceKey);
    }

    /**
     * Uses the web-resource UrlMode, not the SAL UrlMode imported above, and asks for an absolute
     * URL.
     */
    public String getStaticPluginResourceUrl(String moduleCompleteKey, String resourceName) {
        return webResourceUrlProvider.getStaticPluginResourceUrl(
            moduleCompleteKey, resourceName, com.atlassian.plugin.webresource.UrlMode.ABSOLUTE);
    }
}
