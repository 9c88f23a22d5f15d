package vivid.lib;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.Collection;
import java.util.EnumSet;

import javax.ws.rs.core.Response;

import vivid.lib.messages.Message;
import vivid.lib.messages.VTE27MalformedRequest;

/**
 * Conversions of text into numbers and other small value helpers. The private constructor blocks
 * instances.
 */
public class Primitives {
    private Primitives() {}

    /**
     * "42" gives Some(42). Null and text that is not a whole number in int range give None.
     */
    public static Option<Integer> asInteger(String s) {
        try {
            return Option.of(Integer.valueOf(s));
        } catch (NumberFormatException e) {
            return Option.none();
        }
    }

    /**
     * Like asInteger, but a failure is a VTE27 message that names the value, e.g. "trace ID".
     */
    public static Either<Message, Integer> asIntegerOrMessage(
            String name,
            String s,
            I18nResolver i18nResolver) {
        Option<Integer> integer = asInteger(s);
        return integer.isDefined()
                ? Either.right(integer.get())
                : Either.left(VTE27MalformedRequest.message(
                        Option.of(i18nResolver),
                        "The " + name + " '" + s + "' is not an integer."));
    }

    /**
     * Null for null and for text that is not a whole number in long range.
     */
    public static Long asLong(String s) {
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A message becomes a 400 Bad Request response made by the adapter; a value passes through.
     */
    public static <R, T> Either<R, T> asTOrResponse(
            ResponseAdapter<R> responseAdapter,
            Either<Message, T> valueOrMessage) {
        return valueOrMessage.isRight()
                ? Either.right(valueOrMessage.get())
                : Either.left(responseAdapter.responseWithMessage(
                        Response.Status.BAD_REQUEST,
                        valueOrMessage.getLeft()));
    }

    /**
     * The first argument that is not null, or null when all are.
     */
    @SafeVarargs
    public static <T> T coalesce(T... values) {
        for (T value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Unlike EnumSet.copyOf, an empty collection is accepted because the element class is given.
     */
    public static <E extends Enum<E>> EnumSet<E> copyOfEnumSet(Class<E> elementType, Collection<E> values) {
        EnumSet<E> set = EnumSet.noneOf(elementType);
        set.addAll(values);
        return set;
    }
}
