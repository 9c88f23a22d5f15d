package vivid.lib.messages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the coded messages. The code and the type come from the class name: VTE26... has code
 * "VTE26" and is an ERROR, VTW14... has code "VTW14" and is a WARNING.
 */
public abstract class CodedMessage {
    private static final Pattern CODE_PATTERN = Pattern.compile("^(VT([EWI])\\d+)");

    private final String messageCode;
    private final MessageType messageType;

    protected CodedMessage() {
        Matcher m = CODE_PATTERN.matcher(getClass().getSimpleName());
        if (!m.find()) {
            throw new IllegalStateException("Not a coded message class name: " + getClass().getName());
        }
        messageCode = m.group(1);
        switch (m.group(2)) {
            case "E":
                messageType = MessageType.ERROR;
                break;
            case "W":
                messageType = MessageType.WARNING;
                break;
            default:
                messageType = MessageType.INFO;
        }
    }

    public String getMessageCode() {
        return messageCode;
    }

    public MessageType getMessageType() {
        return messageType;
    }
}
