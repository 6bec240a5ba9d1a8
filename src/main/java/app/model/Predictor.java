/*
 * Counts symbols that subclasses compute from byte input and turns the share whose counts entry is
 * below 512 into a capped confidence value.
 */
package app.model;

public abstract class Predictor {
    public int matches;
    public int total;
    public int[] counts;
    public float rate;

    public Predictor() {
        reset();
    }

    /**
     * Returns 0.01 until there are more than 4 matches, and 0.99 when every counted symbol
     * matched. Otherwise it returns matches over non-matches times rate, capped at 0.99. For
     * example, 8 of 12 with rate 0.25 gives 8 / 4 = 2, and 2 × 0.25 = 0.5.
     */
    public final float getConfidence() {
        if (total <= 0 || matches <= 4) {
            return 0.01f;
        }
        if (total == matches) {
            return 0.99f;
        }
        float f = matches / (total - matches) * rate;
        return f < 0.99f ? f : 0.99f;
    }

    /**
     * Only calls with i2 equal to 2 are examined. A negative symbol is not counted at all, and a
     * symbol past the end of counts adds to total but never to matches.
     */
    public final void update(byte[] bArr, int i, int i2) {
        int computeSymbol = i2 == 2 ? computeSymbol(i, bArr) : -1;
        if (computeSymbol >= 0) {
            total++;
            if (computeSymbol < counts.length && 512 > counts[computeSymbol]) {
                matches++;
            }
        }
    }

    /**
     * Only the two tallies are cleared; counts and rate keep their values.
     */
    public final void reset() {
        total = 0;
        matches = 0;
    }

    public abstract int computeSymbol(int i, byte[] bArr);
}
