package vivid.lib.messages;

import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Messages in the order they were added. Duplicates are kept.
 */
public class MessageSet implements Iterable<Message> {
    /**
     * Serialised as a JSON array of messages where a REST reply lists them.
     */
    public final List<Message> messages = new ArrayList<>();

    public static MessageSet of(Message... messages) {
        MessageSet messageSet = new MessageSet();
        messageSet.messages.addAll(Arrays.asList(messages));
        return messageSet;
    }

    /**
     * Adds the message only when a set is being collected; with None the message is dropped.
     */
    public static void addMessageTo(Option<MessageSet> messageSetOption, Message message) {
        if (messageSetOption.isDefined()) {
            messageSetOption.get().add(message);
        }
    }

    public void add(Message message) {
        messages.add(message);
    }

    public void addAll(MessageSet messageSet) {
        messages.addAll(messageSet.messages);
    }

    @Override
    public Iterator<Message> iterator() {
        return messages.iterator();
    }

    public boolean hasMessagesOfTypes(MessageType... messageTypes) {
        List<MessageType> types = Arrays.asList(messageTypes);
        return messages.stream().anyMatch(m -> types.contains(m.getMessageType()));
    }

    /**
     * The texts of the messages of the given types, in order, joined by the delimiter. None gives
     * "".
     */
    public String joinMessagesOfTypes(String delimiter, MessageType... messageTypes) {
        List<MessageType> types = Arrays.asList(messageTypes);
        return messages.stream()
                .filter(m -> types.contains(m.getMessageType()))
                .map(Message::getMessage)
                .collect(Collectors.joining(delimiter));
    }

    /**
     * Message code to text, for page templates that write the texts into JavaScript string
     * literals: the texts are JavaScript-escaped, as TraceServlet does for its own message. A
     * message without code is keyed by its type name. A later message with the same key wins.
     */
    public Map<String, String> asMap() {
        Map<String, String> map = new LinkedHashMap<>();
        for (Message m : messages) {
            map.put(
                    m.getCodeOption().getOrElse(m.getMessageType().name()),
                    StringEscapeUtils.escapeJavaScript(m.getMessage()));
        }
        return map;
    }
}
