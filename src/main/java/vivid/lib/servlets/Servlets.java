package vivid.lib.servlets;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;

/**
 * Writes messages as a small HTML page into a servlet response. The private constructor blocks
 * instances.
 */
public class Servlets {
    private static final Logger log = LoggerFactory.getLogger(Servlets.class);

    private Servlets() {}

    /**
     * One block per message, with its code, its text and its details. Everything is HTML-escaped,
     * since texts may carry values from the request. The status is left as it is.
     */
    public static void renderMessagesToServletResponse(HttpServletResponse response, MessageSet messageSet) throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter w = response.getWriter();
        w.write("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"></head><body>\n");
        for (Message message : messageSet) {
            w.write("<div class=\"aui-message aui-message-" + message.getMessageType().name().toLowerCase(Locale.ROOT) + "\">");
            w.write("<p>");
            if (message.getCodeOption().isDefined()) {
                w.write("<strong>" + StringEscapeUtils.escapeHtml(message.getCodeOption().get()) + "</strong> ");
            }
            w.write(StringEscapeUtils.escapeHtml(message.getMessage()));
            w.write("</p>");
            if (!message.getDetails().isEmpty()) {
                w.write("<dl>");
                for (Map.Entry<String, String> detail : message.getDetails().entrySet()) {
                    w.write("<dt>" + StringEscapeUtils.escapeHtml(detail.getKey()) + "</dt>");
                    w.write("<dd><pre>" + StringEscapeUtils.escapeHtml(detail.getValue()) + "</pre></dd>");
                }
                w.write("</dl>");
            }
            w.write("</div>\n");
        }
        w.write("</body></html>\n");
        w.flush();
    }

    /**
     * Sets the status and writes the message page. A failure to write is logged, not thrown.
     */
    public static void responseWithMessage(HttpServletResponse response, Response.Status status, Message message) {
        response.setStatus(status.getStatusCode());
        try {
            renderMessagesToServletResponse(response, MessageSet.of(message));
        } catch (IOException e) {
            log.error("Could not write message " + message + " to the servlet response", e);
        }
    }
}
