/*
 * String keys that name the detail entries a message can carry, such as code, type, stack trace or
 * supplementary text; VTW14MaintenanceExpiration uses the supplementary-message key.
 */
package vivid.lib.messages;

public class CommonMessageDetailKeys {
    public static final String CODE_KEY = "code";
    public static final String MESSAGE_KEY = "message";
    public static final String RESPONSE_JSON = "response-json";
    public static final String STACK_TRACE_KEY = "stack-trace";
    public static final String SUPPLEMENTARY_MESSAGE_KEY = "supplementary-message";
    public static final String TYPE_KEY = "type";

    private CommonMessageDetailKeys() {}
}
