/*
 * Two JAX-RS exception mappers turn exceptions escaping resource methods into the response built
 * by Rest.toVTE19.
 */
package vivid.trace.rest;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import vivid.lib.rest.Rest;

public class ExceptionMappers {
  /**
   * Maps any exception to a "VTE19" response.
   */
  @javax.ws.rs.ext.Provider
  public static class RootExceptionMapper implements javax.ws.rs.ext.ExceptionMapper<java.lang.Exception> {
    @Override
    public Response toResponse(Exception e) {
      return Rest.toVTE19(e);
    }
  }

  /**
   * Maps all {@link WebApplicationException}s to a "VTE19" response.
   */
  @javax.ws.rs.ext.Provider
  public static class WebApplicationExceptionMapper implements ExceptionMapper<WebApplicationException> {
    /**
     * JAX-RS chooses the mapper with the closest exception type, so WebApplicationException lands
     * here rather than in the root mapper.
     */
    @Override
    public Response toResponse(WebApplicationException e) {
      return Rest.toVTE19(e);
    }
  }
}
