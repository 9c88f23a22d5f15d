/*
 * Redirects a request to a target chosen by its key and value parameters. doGet looks the key up
 * in a handler table holding only "i18n", and reports an internal error message for any other key.
 * The i18n handler treats value as an i18n key, resolves it to text and redirects to the trimmed
 * text. It answers with a bad-request message when that text is blank or the redirect throws.
 */
package vivid.trace.jira.servlets;

import io.vavr.Function2;
import io.vavr.collection.HashMap;
import io.vavr.collection.Map;
import io.vavr.control.Option;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import vivid.lib.Strings;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE19InternalError;
import vivid.lib.servlets.Servlets;
import vivid.polypara.annotation.Constant;
import vivid.trace.components.Factory;

public class RedirectServlet extends HttpServlet{
    private static final long serialVersionUID = 1L;

    @Constant
    private static final String
            KEY_PARAMETER_KEY = "key",
            VALUE_PARAMETER_KEY = "value";

    private final Factory f;

    public RedirectServlet(Factory factory){
        f = factory;
    }

    /** Value is the i18n key of a url string */
    private Object i18nKeyUrlValue(HttpServletRequest request, HttpServletResponse response){
        final String i18nKey = request.getParameter(VALUE_PARAMETER_KEY);
        final String i18nKeyValue = f.i18nResolver.getText(i18nKey);
        // Trimmed so that a translation holding only whitespace counts as blank below; a null
        // translation stays null.
        final String urlValue = i18nKeyValue != null ? i18nKeyValue.trim() : null;

        if(Strings.isBlank(urlValue)){
            Servlets.responseWithMessage(
                    response,
                    Response.Status.BAD_REQUEST,
                    VTE19InternalError.message(f.i18nResolverOption,
                            "URL value '" + urlValue + "' of i18n key '" + i18nKey + "' is blank or null when attempting to redirect"));
        }else{
            try {
                response.sendRedirect(urlValue);
            }
            catch (IOException e) {
                Servlets.responseWithMessage(
                        response,
                        Response.Status.BAD_REQUEST,
                        VTE19InternalError.message(f.i18nResolverOption,
                                "Exception while attempting to send redirect to URL '" + urlValue + "'",
                                e));
            }
        }
        // The handler type requires a return value, but doGet ignores it; the response has already
        // been written.
        return null;
    }

    /**
     * Each handler receives the request and response and writes the response itself; adding an
     * entry here is enough to make a new key reachable.
     */
    private final Map<String,Function2<HttpServletRequest,HttpServletResponse,Object>> handlers =
            HashMap.of("i18n", Function2.of(this::i18nKeyUrlValue));

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        final String key = request.getParameter(KEY_PARAMETER_KEY);

        // A key not in the table, e.g. key=foo, falls to the error branch, which echoes the key in
        // its message.
        final Option<Function2<HttpServletRequest, HttpServletResponse, Object>> maybeHandler = handlers.get(key);
        if(maybeHandler.isDefined()){
            maybeHandler.get().apply(request, response);
        }else{
            Servlets.renderMessagesToServletResponse(
                    response,
                    MessageSet.of(VTE19InternalError.message(
                            f.i18nResolverOption,
                            "Unknown redirect key '" + key + "'")));
        }
    }
}
