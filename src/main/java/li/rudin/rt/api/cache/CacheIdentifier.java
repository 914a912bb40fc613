package li.rudin.rt.api.cache;

/**
 * An event payload of which only the latest per type and cache id is kept.
 */
public interface CacheIdentifier {
	/**
	 * Two payloads with the same type and this id replace each other.
	 */
	String generateCacheIdentifier();
}
