package vivid.lib.messages;

/**
 * Severity of a message. Coded messages take theirs from the letter after "VT" in the class name.
 */
public enum MessageType {
    ERROR,
    WARNING,
    INFO
}
