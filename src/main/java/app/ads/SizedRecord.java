package app.ads;

public class SizedRecord {
    public final long timestamp;
    public final String name;
    public final int size;
    public final int order;

    /**
     * Constructor takes size and order first, unlike the field order.
     */
    public SizedRecord(int size, int order, String name, long timestamp) {
        this.timestamp = timestamp;
        this.name = name;
        this.order = order;
        this.size = size;
    }
}
