/*
 * Tests a pair of int values and returns a boolean result.
 */
package app.listeners;

public interface PairPredicate {
    boolean test(int a, int b);
}
