package li.rudin.rt.api.property;

/**
 * A property passed along with an event.
 */
public interface RTProperty {
}
