package vivid.lib.servlets;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import vivid.lib.ResponseAdapter;
import vivid.lib.messages.Message;

/**
 * Writes a message into the servlet response it wraps. The result is always null: the response
 * has been written by then.
 */
public class ServletResponseAdapter implements ResponseAdapter<Void> {
    private final HttpServletResponse response;

    public ServletResponseAdapter(HttpServletResponse response) {
        this.response = response;
    }

    @Override
    public Void responseWithMessage(Response.Status status, Message message) {
        Servlets.responseWithMessage(response, status, message);
        return null;
    }
}
