package vivid.polypara.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a constant whose value is part of a contract, such as a stored key, a column
 * name or a value shared with other code. It carries no behaviour; rationale may say why the value
 * must stay as it is.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface Constant {
    String rationale() default "";
}
