package vivid.lib.messages;

import io.vavr.control.Option;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonValue;

/**
 * An immutable message: a type, a text, an optional code and named details. As JSON it is one flat
 * object, e.g. {"code": "VTE20", "type": "error", "message": "...", "stack-trace": "..."}: the
 * CommonMessageDetailKeys code, type and message first, then the details in the order added.
 */
public class Message {
    private final MessageType messageType;
    private final String message;
    private final Option<String> codeOption;
    private final Map<String, String> details;

    private Message(MessageBuilder builder) {
        this.messageType = builder.messageType;
        this.message = builder.message;
        this.codeOption = builder.codeOption;
        this.details = Collections.unmodifiableMap(new LinkedHashMap<>(builder.details));
    }

    /**
     * A message without code or details.
     */
    public static Message of(MessageType messageType, String message) {
        return new MessageBuilder(messageType, message).build();
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }

    public Option<String> getCodeOption() {
        return codeOption;
    }

    public Map<String, String> getDetails() {
        return details;
    }

    /**
     * The JSON form. The type is lower case ("error", "warning", "info") and the code is left out
     * when there is none. A detail cannot replace code, type or message.
     */
    @JsonValue
    public Map<String, String> toJson() {
        Map<String, String> json = new LinkedHashMap<>();
        if (codeOption.isDefined()) {
            json.put(CommonMessageDetailKeys.CODE_KEY, codeOption.get());
        }
        json.put(CommonMessageDetailKeys.TYPE_KEY, messageType.name().toLowerCase(Locale.ROOT));
        json.put(CommonMessageDetailKeys.MESSAGE_KEY, message);
        details.forEach(json::putIfAbsent);
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public static class MessageBuilder {
        private final MessageType messageType;
        private final String message;
        private Option<String> codeOption = Option.none();
        private final Map<String, String> details = new LinkedHashMap<>();

        public MessageBuilder(MessageType messageType, String message) {
            this.messageType = messageType;
            this.message = message;
        }

        public MessageBuilder code(String code) {
            this.codeOption = Option.of(code);
            return this;
        }

        /**
         * A later detail with the same key replaces the earlier one.
         */
        public MessageBuilder addDetail(String key, String value) {
            details.put(key, value);
            return this;
        }

        public Message build() {
            return new Message(this);
        }
    }
}
