/*
 * Decides, from an event's type and data, whether that event is kept.
 */
package li.rudin.rt.api.filter;

public interface RTFilter {
	boolean accept(String type, Object data);
}
