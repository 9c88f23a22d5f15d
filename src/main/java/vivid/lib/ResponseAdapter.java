package vivid.lib;

import javax.ws.rs.core.Response;

import vivid.lib.messages.Message;

/**
 * Turns a message and an HTTP status into a response of type R, so code that reports a message
 * can serve both REST resources and servlets.
 */
public interface ResponseAdapter<R> {
    R responseWithMessage(Response.Status status, Message message);
}
