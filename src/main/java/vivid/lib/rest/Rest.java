package vivid.lib.rest;

import io.vavr.control.Option;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vivid.lib.messages.Message;
import vivid.lib.messages.VTE19InternalError;

/**
 * Builders of REST responses with JSON bodies. The private constructor blocks instances.
 */
public class Rest {
    private static final Logger log = LoggerFactory.getLogger(Rest.class);

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private Rest() {}

    /**
     * The entity is written as JSON text here, with Jackson 1, so the reply does not depend on the
     * container's JSON provider. An entity that cannot be written gives a VTE19 reply instead.
     */
    public static Response responseWithJSONEntity(Response.Status status, Object entity) {
        final String json;
        try {
            json = OBJECT_MAPPER.writeValueAsString(entity);
        } catch (IOException e) {
            return toVTE19(e);
        }
        return Response.status(status).entity(json).type(MediaType.APPLICATION_JSON_TYPE).build();
    }

    /**
     * The body is the message's JSON object, e.g. {"code": "VTE28", "type": "error", "message": "..."}.
     */
    public static Response responseWithMessage(Response.Status status, Message message) {
        return responseWithJSONEntity(status, message);
    }

    public static Response responseWithNoContent() {
        return Response.noContent().build();
    }

    /**
     * A VTE19 reply, without translation because no i18n resolver is at hand. A
     * WebApplicationException keeps its own status, e.g. 404 for an unknown path; anything else
     * gives 500 and is logged.
     */
    public static Response toVTE19(Exception e) {
        Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
        if (e instanceof WebApplicationException) {
            Response.Status s = Response.Status.fromStatusCode(((WebApplicationException) e).getResponse().getStatus());
            if (s != null) {
                status = s;
            }
        }
        if (status == Response.Status.INTERNAL_SERVER_ERROR) {
            log.error("Exception while processing a REST request", e);
        }
        return responseWithMessage(status, VTE19InternalError.message(Option.none(), e.toString(), e));
    }
}
