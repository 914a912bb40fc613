package li.rudin.rt.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The event type under which objects of the annotated class are sent.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ChangeId {
	/**
	 * Kept at runtime so a send without a type can use it as the event type.
	 */
	String value();
}
