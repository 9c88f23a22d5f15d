package vivid.lib.messages;

/**
 * Markup a message text is built for. HTML texts may contain links; PLAINTEXT texts contain none.
 */
public enum MessageFormat {
    HTML,
    PLAINTEXT
}
