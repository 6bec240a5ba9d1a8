/*
 * One shared value whose text form is kotlin.Unit.
 */
package result;

public final class VoidResult {
    public static final VoidResult INSTANCE = new VoidResult();

    @Override
    public final String toString() {
        return "kotlin.Unit";
    }
}
