package app.ads;

/**
 * Immutable key and value with an expiry time, all set once.
 */
public class CacheRecord {
    public final long expiresAt;
    public final String value;
    public final String key;

    public CacheRecord(long expiresAt, String value, String key) {
        this.expiresAt = expiresAt;
        this.value = value;
        this.key = key;
    }
}
