package vivid.lib.rest;

import javax.ws.rs.core.Response;

import vivid.lib.ResponseAdapter;
import vivid.lib.messages.Message;

/**
 * Adapts a message to a REST response with the message as its JSON body.
 */
public class RestResponseAdapter implements ResponseAdapter<Response> {
    public static final RestResponseAdapter INSTANCE = new RestResponseAdapter();

    private RestResponseAdapter() {}

    @Override
    public Response responseWithMessage(Response.Status status, Message message) {
        return Rest.responseWithMessage(status, message);
    }
}
