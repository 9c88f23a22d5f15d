/*
 * REST endpoints under addon that read, update and reset system-wide add-on settings kept by
 * AddOnConfiguration. Reads go through a fixed registry of static providers, each of which writes
 * one keyed entry into a shared map, using a per-request MyContext that holds this resource and
 * any extra messages. currentAddOnConfiguration builds that context and serializes whatever map
 * the registry fills. PUT and DELETE first pass the XSRF check and permissionViolationResponse,
 * then act only on the keys they recognize and reply with the resulting configuration. Validation
 * failures in PUT therefore come back as messages with status 200 rather than as an error status.
 */
package vivid.trace.rest;

import com.atlassian.sal.api.message.I18nResolver;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.vavr.collection.HashMap;
import io.vavr.control.Either;
import io.vavr.control.Option;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import vivid.lib.Primitives;
import vivid.lib.jira.Jira;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.lib.messages.VTE26AuthenticationRequired;
import vivid.lib.messages.VTE27MalformedRequest;
import vivid.lib.messages.VTE28AccessDenied;
import vivid.lib.rest.Rest;
import vivid.trace.components.AddOnConfiguration;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.Providers;

/**
 * Entry points for examining and configuring the vivid-trace-for-jira add-on.
 */
@javax.ws.rs.Path("addon")
@javax.ws.rs.Consumes(javax.ws.rs.core.MediaType.APPLICATION_JSON)
@javax.ws.rs.Produces(javax.ws.rs.core.MediaType.APPLICATION_JSON)
@Tag(name = "addon", description = "Vivid Trace for Jira add-on configuration")
public class AddOnResource {

  /**
   * Gives none only for a logged-in user with Jira system administrator permission. An anonymous
   * caller gets 401 with a VTE26 message, and a logged-in non-administrator gets 403 with VTE28.
   * Login is tested first, so getLoggedInUser is consulted only once someone is logged in.
   * Package-private so the license endpoints share this same gate.
   */
  static Option<Response> permissionViolationResponse(Factory f) {
    if (!f.jiraAuthenticationContext.isLoggedInUser()) {
      return Option.of(Rest.responseWithMessage(
          Response.Status.UNAUTHORIZED,
          VTE26AuthenticationRequired.message(Option.of(f.i18nResolver))
      ));
    } else if (!Jira.hasJiraSystemAdministratorsPermission(
        f.globalPermissionManager,
        f.jiraAuthenticationContext.getLoggedInUser())) {
      return Option.of(Rest.responseWithMessage(
          Response.Status.FORBIDDEN,
          VTE28AccessDenied.message(Option.of(f.i18nResolver))
      ));
    }
    return Option.none();
  }

  /**
   * Input to {@link AddOnResource#currentAddOnConfiguration}
   */
  private static class MyContext {
    /**
     * Lets the static providers reach this request's instance fields, such as addOnConfiguration,
     * addOnPreconditions and f.
     */
    final AddOnResource addOnResource;
    /**
     * Extra messages, such as PUT validation failures, that MESSAGES appends after the
     * precondition violations; none for GET and DELETE.
     */
    final Option<MessageSet> messageSet;

    private MyContext(
        AddOnResource addOnResource,
        Option<MessageSet> messageSet) {
      this.addOnResource = addOnResource;
      this.messageSet = messageSet;
    }
  }

  private final AddOnConfiguration addOnConfiguration;
  private final AddOnPreconditions addOnPreconditions;
  private final Factory f;

  // request-scoped
  @javax.ws.rs.core.Context
  private javax.servlet.http.HttpServletRequest httpServletRequest;


  public AddOnResource(
      AddOnConfiguration addOnConfiguration,
      AddOnPreconditions addOnPreconditions,
      Factory factory) {
    this.addOnConfiguration = addOnConfiguration;
    this.addOnPreconditions = addOnPreconditions;
    this.f = factory;
  }

  /**
   * Providers are static and keep no state of their own, so one instance serves every request and
   * reads everything through the MyContext handed to provideData. This one writes a nested map
   * such as {"current": configured limit, "default": GRAPH_TRAVERSAL_TIME_LIMIT_DEFAULT}, so a
   * client can see whether the setting differs from its default.
   */
  final private static Providers.Provider<MyContext> GRAPH_TRAVERSAL_TIME_LIMIT = new Providers.Provider<MyContext>() {
    @Override
    public String getKey() {
      return "graph-traversal-time-limit";
    }

    @Override
    public void provideData(MyContext context, Map<String, Object> accumulator) {
      // The vavr map is converted with toJavaMap so the accumulator holds a plain java.util.Map
      // like every other entry.
      accumulator.put(
          this.getKey(),
          HashMap.of(
              "current", context.addOnResource.addOnConfiguration.getGraphTraversalTimeLimit(),
              "default", vivid.trace.data.AddOnConfiguration.GRAPH_TRAVERSAL_TIME_LIMIT_DEFAULT
          ).toJavaMap()
      );
    }
  };

  /**
   * Same current/default pair as the time limit, for the issue count setting.
   */
  final private static Providers.Provider<MyContext> ISSUE_COUNT_SOFT_MAXIMUM = new Providers.Provider<MyContext>() {
    @Override
    public String getKey() {
      return "issue-count-soft-maximum";
    }

    @Override
    public void provideData(MyContext context, Map<String, Object> accumulator) {
      accumulator.put(
          this.getKey(),
          HashMap.of(
              "current", context.addOnResource.addOnConfiguration.getIssueCountSoftMaximum(),
              "default", vivid.trace.data.AddOnConfiguration.ISSUE_COUNT_SOFT_MAXIMUM_DEFAULT
          ).toJavaMap()
      );
    }
  };

  final private static Providers.Provider<MyContext> MESSAGES = new Providers.Provider<MyContext>() {
    @Override
    public String getKey() {
      return "messages";
    }

    @Override
    public void provideData(MyContext context, Map<String, Object> accumulator) {
      // Starts from the current precondition violations of type ERROR or WARNING, rendered through
      // a fresh HTML reporting adapter. Context messages are added after them, and the combined
      // list is stored under the messages key.
      MessageSet messages = context.addOnResource.addOnPreconditions.getViolationsOfTypes(
          context.addOnResource.f.newHtmlMessageReportingAdapter(),
          MessageType.ERROR,
          MessageType.WARNING
      );
      // Mutates the set just returned by getViolationsOfTypes, so the added messages travel in the
      // same list.
      if (context.messageSet.isDefined()) {
        messages.addAll(context.messageSet.get());
      }
      accumulator.put(this.getKey(), messages.messages);
    }
  };

  final private static Providers.Provider<MyContext> SYSTEM_ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT = new Providers.Provider<MyContext>() {
    @Override
    public String getKey() {
      return "issue-context-trace-display-format";
    }

    @Override
    public void provideData(MyContext context, Map<String, Object> accumulator) {
      // Stored as is under its key, with no default beside it, unlike the two numeric settings.
      accumulator.put(this.getKey(), context.addOnResource.addOnConfiguration.getIssueContextTraceDisplayFormat());
    }
  };

  final private static Providers.Provider<MyContext> SYSTEM_PROJECT_CONTEXTUAL_TRACE_VISIBILITY = new Providers.Provider<MyContext>() {
    @Override
    public String getKey() {
      return "trace-visibility";
    }

    @Override
    public void provideData(MyContext context, Map<String, Object> accumulator) {
      // The key written here is trace-visibility, the same key PUT and DELETE act on.
      accumulator.put(this.getKey(), context.addOnResource.addOnConfiguration.getTraceVisibility());
    }
  };

  /**
   * The registry that currentAddOnConfiguration consults; a provider left out of this list never
   * contributes to any response.
   */
  final private static Providers<MyContext> PROVIDERS = new Providers<>(Arrays.asList(
      GRAPH_TRAVERSAL_TIME_LIMIT,
      ISSUE_COUNT_SOFT_MAXIMUM,
      MESSAGES,
      SYSTEM_ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT,
      SYSTEM_PROJECT_CONTEXTUAL_TRACE_VISIBILITY
  ));


  /**
   * Builds a fresh MyContext per call and hands it, with the requested keys, to PROVIDERS.fulfill;
   * the returned map becomes the JSON body with status 200.
   */
  private Response currentAddOnConfiguration(
      List<String> keys,
      Option<MessageSet> messageSet
  ) {
    MyContext context = new MyContext(this, messageSet);

    Map<String, Object> configuration = PROVIDERS.fulfill(keys, context);

    return Rest.responseWithJSONEntity(Response.Status.OK, configuration);
  }

  @GET
  @Operation(
      summary = "Get add-on configuration settings",
      description =
          "Get values of specific keys from the add-on configuration, or all settings if no keys are indicated. " +
          "These settings apply system-wide. Unknown keys are ignored.",
      operationId = "getAddOnConfiguration"
  )
  @ApiResponse(
      responseCode = "200",
      description = "Add-on configuration for the specified keys",
      content = @Content(
          mediaType = "application/json",
          schema = @Schema(type = "string")
      )
  )
  public Response getAddOnConfiguration(
      @Parameter(description =
          "Obtains values corresponding to these keys from the add-on configuration, or all keys when unspecified")
      @javax.ws.rs.QueryParam("key")
      List<String> keys) {
    // Only the XSRF check runs before this read; no login or administrator check is made on this
    // path.
    Option<Response> invalidXsrfTokenResponse = vivid.trace.jira.servlets.ValidateXsrfToken.validateXsrfToken(
        this.httpServletRequest,
        this.f
    );
    if (invalidXsrfTokenResponse.isDefined()) return invalidXsrfTokenResponse.get();

    // No extra messages are passed, so the messages entry carries only precondition violations.
    return this.currentAddOnConfiguration(
        keys,
        Option.none()
    );
  }

  /**
   * Parses rawValue with Primitives.asIntegerOrMessage, then requires a positive result. For
   * example, "5" gives right 5, while "0" or "-3" give a left VTE27 message naming the key. A
   * parse failure's left message is returned unchanged.
   */
  private static Either<Message, Integer> validateAddOnSettingValue(
      String parameterKey,
      String rawValue,
      I18nResolver i18nResolver
  ) {
    Either<Message, Integer> valueOrMessage = Primitives.asIntegerOrMessage(parameterKey, rawValue, i18nResolver);
    if (valueOrMessage.isRight()) {
      int value = valueOrMessage.get();
      if (value <= 0) {
        return Either.left(
            VTE27MalformedRequest.message(Option.of(i18nResolver), "Add-on setting " + parameterKey + " parameter " +
                                                                   "value must be 1 or larger.")
        );
      }
    }
    return valueOrMessage;
  }

  /**
   * Describes the PUT body for the OpenAPI annotation; setAddOnConfiguration parses the body into
   * a generic map instead of binding to this class.
   */
  @Schema(description = "Configuration of the Vivid Trace for Jira add-on")
  private static class AddOnConfigurationData {
    @Schema(name = "graph-traversal-time-limit")
    String graphTraversalTimeLimit;
    @Schema(name = "issue-context-trace-display-format")
    ProjectResource.IssueContextTraceDisplayFormat issueContextTraceDisplayFormat;
    @Schema(name = "issue-count-soft-maximum")
    String issueCountSoftMaximum;
    @Schema(name = "trace-visibility")
    List<ProjectResource.Principal> traceVisibility;

    public String getGraphTraversalTimeLimit() {
      return graphTraversalTimeLimit;
    }

    public ProjectResource.IssueContextTraceDisplayFormat getIssueContextTraceDisplayFormat() {
      return issueContextTraceDisplayFormat;
    }

    public String getIssueCountSoftMaximum() {
      return issueCountSoftMaximum;
    }

    public List<ProjectResource.Principal> getTraceVisibility() {
      return traceVisibility;
    }
  }

  @PUT
  @Operation(
      summary = "Sets specific key-value settings in the add-on configuration",
      operationId = "setAddOnConfiguration"
  )
  @ApiResponses({
      @ApiResponse(
          responseCode = "200",
          description = "The updated add-on configuration for the specified keys. Even if there were failures, " +
                        "HTTP status 200 is returned along with descriptive messages.",
          content = @Content(
              mediaType = "application/json",
              schema = @Schema(type = "string")
          )
      ),
      @ApiResponse(
          responseCode = "401",
          description = "Authentication is required to proceed"
      ),
      @ApiResponse(
          responseCode = "403",
          description = "Lacking Jira System Administrator privilege"
      )
  })
  @SecurityRequirement(name = "jira-administer-project")
  public Response setAddOnConfiguration(
      @RequestBody(
          description = "Changed portions of the project trace configuration",
          required = true,
          content = @Content(schema = @Schema(implementation = AddOnConfigurationData.class))
      )
      String deltaStr) throws IOException {
    Option<Response> invalidXsrfTokenResponse = vivid.trace.jira.servlets.ValidateXsrfToken.validateXsrfToken(
        this.httpServletRequest,
        this.f
    );
    if (invalidXsrfTokenResponse.isDefined()) return invalidXsrfTokenResponse.get();

    Option<Response> responseOptional = permissionViolationResponse(f);
    if (responseOptional.isDefined()) return responseOptional.get();

    // A null body is treated as "{}", giving an empty delta and no changes. Malformed JSON makes
    // readValue throw IOException out of the handler.
    Map<String, Object> delta = new ObjectMapper().readValue(
        deltaStr != null ? deltaStr : "{}",
        new TypeReference<Map<String, Object>>() {
        }
    );

    // Collects per-key failures. A rejected key does not stop later keys from being applied, so
    // one request can partly succeed.
    MessageSet messages = new MessageSet();

    if (delta.containsKey("issue-context-trace-display-format")) {
      // A non-string JSON value fails this cast with ClassCastException rather than producing a
      // message.
      String rawValue = (String) delta.get("issue-context-trace-display-format");
      // Only the literals issuetabpanel and webpanel are stored; any other string, or null,
      // becomes a VTE27 message.
      if ("issuetabpanel".equals(rawValue) || "webpanel".equals(rawValue)) {
        this.addOnConfiguration.setIssueContextTraceDisplayFormat(rawValue);
      } else {
        messages.add(
            VTE27MalformedRequest.message(
                Option.of(this.f.i18nResolver),
                "issue-context-trace-display-format must be one of: issuetabpanel, webpanel"
            )
        );
      }
    }

    if (delta.containsKey("issue-count-soft-maximum")) {
      // The value may arrive as a JSON string or as a JSON number, as GET returns it.
      String rawValue = Objects.toString(delta.get("issue-count-soft-maximum"), null);
      // For example, a JSON number 250 arrives as Integer 250 and is passed on as "250"; a JSON
      // null becomes a null rawValue.
      Either<Message, Integer> valueOrMessage = validateAddOnSettingValue(
          "issue-count-soft-maximum",
          rawValue,
          this.f.i18nResolver
      );
      if (valueOrMessage.isLeft()) {
        messages.add(valueOrMessage.getLeft());
      } else {
        int value = valueOrMessage.get();
        this.addOnConfiguration.setIssueCountSoftMaximum(value);
      }
    }

    // Same parsing and positivity rule as issue-count-soft-maximum.
    if (delta.containsKey("graph-traversal-time-limit")) {
      String rawValue = Objects.toString(delta.get("graph-traversal-time-limit"), null);
      Either<Message, Integer> valueOrMessage = validateAddOnSettingValue(
          "graph-traversal-time-limit",
          rawValue,
          this.f.i18nResolver
      );
      if (valueOrMessage.isLeft()) {
        messages.add(valueOrMessage.getLeft());
      } else {
        int value = valueOrMessage.get();
        this.addOnConfiguration.setGraphTraversalTimeLimit(value);
      }
    }

    if (delta.containsKey("trace-visibility")) {
      // Stored without validation; the JSON array arrives as a List and is passed on as an
      // unchecked Collection.
      this.addOnConfiguration.setTraceVisibility((Collection) delta.get("trace-visibility"));
    }

    // Replies with the configuration for an empty key list and carries the collected messages, so
    // failures surface in the body under status 200.
    return this.currentAddOnConfiguration(
        new ArrayList<>(),
        Option.of(messages)
    );
  }

  /**
   * Accepting any content type lets a DELETE without a JSON body through despite the class-level
   * consumption rule.
   */
  @DELETE
  @javax.ws.rs.Consumes("*/*")
  @Operation(
      summary = "Reset add-on configuration settings",
      description = "Reset specific settings in the add-on configuration to their default values.",
      operationId = "resetAddOnConfiguration"
  )
  @ApiResponses({
      @ApiResponse(
          responseCode = "200",
          description = "The updated add-on configuration for the specified keys.",
          content = @Content(
              mediaType = "application/json",
              schema = @Schema(type = "string")
          )
      ),
      @ApiResponse(
          responseCode = "401",
          description = "Authentication is required to proceed"
      ),
      @ApiResponse(
          responseCode = "403",
          description = "Lacking Jira System Administrator privilege"
      )
  })
  @SecurityRequirement(name = "jira-system-administrator")
  public Response resetAddOnConfiguration(
      @Parameter(description = "Reset the values of these system-wide add-on configuration settings")
      @javax.ws.rs.QueryParam("key")
      List<String> keys) {
    Option<Response> invalidXsrfTokenResponse = vivid.trace.jira.servlets.ValidateXsrfToken.validateXsrfToken(
        this.httpServletRequest,
        this.f
    );
    if (invalidXsrfTokenResponse.isDefined()) return invalidXsrfTokenResponse.get();

    Option<Response> responseOptional = permissionViolationResponse(this.f);
    if (responseOptional.isDefined()) return responseOptional.get();

    // A null key list resets nothing. Only these three settings can be reset, so
    // issue-context-trace-display-format in keys is left untouched. Since contains is used,
    // duplicate keys are harmless.
    if (keys != null) {
      if (keys.contains("issue-count-soft-maximum")) {
        this.addOnConfiguration.resetIssueCountSoftMaximum();
      }
      if (keys.contains("graph-traversal-time-limit")) {
        this.addOnConfiguration.resetGraphTraversalTimeLimit();
      }
      if (keys.contains("trace-visibility")) {
        this.addOnConfiguration.resetTraceVisibility();
      }
    }

    // Replies with the configuration for the same keys that were asked to be reset.
    return this.currentAddOnConfiguration(
        keys,
        Option.none()
    );
  }
}
