/*
 * Calls its delegate once, on the first get, and returns the cached result after that, keeping the
 * delegate. Both cache fields are transient, so a deserialized copy starts uncomputed and calls
 * the delegate again.
 */
package app.util.optional;

import java.io.Serializable;

public final class MemoizingSupplier implements Supplier, Serializable {
	
   public final Supplier delegate;
   public transient volatile boolean initialized;
   public transient Object value;

   public MemoizingSupplier(Supplier delegate) {
      this.delegate = delegate;
   }

   public final Object get() {
      // The second check under the lock stops concurrent first callers from invoking the delegate
      // twice; initialized is volatile and is set after value.
      if (!this.initialized) {
         synchronized(this) {
            if (!this.initialized) {
               Object result = this.delegate.get();
               this.value = result;
               this.initialized = true;
               return result;
            }
         }
      }

      return this.value;
   }

   public final String toString() {
      // Shows the delegate until the value is computed, then the cached value.
      Object description = this.initialized ? "<supplier that returned " + this.value + ">" : this.delegate;
      String text = String.valueOf(description);
      return (new StringBuilder(19 + text.length())).append("Suppliers.memoize(").append(text).append(")").toString();
   }
}
