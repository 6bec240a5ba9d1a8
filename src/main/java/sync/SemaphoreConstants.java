/*
 * Settings and marker objects for the semaphore code. Both sizes are read through b3.a_2.l with a
 * named setting and the values 100 and 16. PERMIT, TAKEN, BROKEN and CANCELLED are four distinct
 * objects.
 */
package sync;

public abstract class SemaphoreConstants {
    public static final int MAX_SPIN_CYCLES = b3.a_2.l(
            "kotlinx.coroutines.semaphore.maxSpinCycles",
            100, 0, 0, 12);

    // cell state markers
    public static final j.a_2 PERMIT = new j.a_2(4, "PERMIT");
    public static final j.a_2 TAKEN = new j.a_2(4, "TAKEN");
    public static final j.a_2 BROKEN = new j.a_2(4, "BROKEN");
    public static final j.a_2 CANCELLED = new j.a_2(4, "CANCELLED");

    // number of cells in each semaphore segment
    public static final int SEGMENT_SIZE = b3.a_2.l(
            "kotlinx.coroutines.semaphore.segmentSize",
            16, 0, 0, 12);
}
