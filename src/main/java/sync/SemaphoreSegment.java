/*
 * One fixed-size block of semaphore cells, linked to an earlier segment through the u_2 base
 * class. The cells array holds SEGMENT_SIZE entries and f reports the same count, so valid indexes
 * run from 0 to SEGMENT_SIZE minus 1; with 16 cells that is 0 to 15.
 */
package sync;

import b3.u_2;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends u_2 {
    public final AtomicReferenceArray<Object> cells = new AtomicReferenceArray<>(
            SemaphoreConstants.SEGMENT_SIZE);

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }

    @Override public final int f() { return SemaphoreConstants.SEGMENT_SIZE; }

    // marks the cell as cancelled, then lets the segment account for it
    @Override public final void g(int index, h2.i_2 context) {
        j.a_2 cancelled = SemaphoreConstants.CANCELLED;
        cells.set(index, cancelled);
        h();
    }

    @Override public final String toString() {
        // Identifies the segment by its id field l and its identity hash code.
        return "SemaphoreSegment[id=" + l + ", hashCode=" + hashCode() + ']';
    }
}
