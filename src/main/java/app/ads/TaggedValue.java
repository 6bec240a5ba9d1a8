/*
 * Mutable holder for a label, a count and a nullable last-modified value.
 */
package app.ads;

public final class TaggedValue {
    public String label;
    public int count;
    public Long lastModified;
}
