package result;

/**
 * Carries no state, so the one shared INSTANCE serves every use.
 */
public final class EmptyValue {
    // Shared marker instance.
    public static final EmptyValue INSTANCE = new EmptyValue();
}
