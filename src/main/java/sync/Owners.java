/*
 * Holds one shared marker token named NO_OWNER.
 */
package sync;

public abstract class Owners {
    public static final j.a_2 NO_OWNER = new j.a_2(4, "NO_OWNER");
}
