package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import org.apache.commons.lang.exception.ExceptionUtils;

import vivid.lib.I18n;

/**
 * Error for a condition the add-on did not expect. detail is a technical text in English that
 * becomes part of the message; a throwable adds its stack trace as a detail.
 */
public class VTE19InternalError extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-19-internal-error";
    private static final VTE19InternalError M = new VTE19InternalError();

    private VTE19InternalError() {}

    public static Message message(
            Option<I18nResolver> i18nResolver,
            String detail) {
        return builder(i18nResolver, detail).build();
    }

    public static Message message(
            Option<I18nResolver> i18nResolver,
            String detail,
            Throwable throwable) {
        return builder(i18nResolver, detail, throwable).build();
    }

    /**
     * Callers may add details of their own before building.
     */
    public static Message.MessageBuilder builder(
            Option<I18nResolver> i18nResolver,
            String detail,
            Throwable throwable) {
        return builder(i18nResolver, detail)
                .addDetail(CommonMessageDetailKeys.STACK_TRACE_KEY, ExceptionUtils.getStackTrace(throwable));
    }

    private static Message.MessageBuilder builder(
            Option<I18nResolver> i18nResolver,
            String detail) {
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        detail
                )
        )
                .code(M.getMessageCode());
    }
}
