package app.transport;

import android.content.Context;

import clock.BufferBuilder;

/**
 * Bundles the host {@link Context} with the two clocks needed to construct
 * {@link app.transport.CreationContext} instances.
 */
public final class BackendContext {
   public final Context context;
   public final BufferBuilder wallClock;
   public final BufferBuilder monotonicClock;

   /**
    * References are stored as given, with no copy or null check; BackendRegistry reads all three
    * per created backend.
    */
   public BackendContext(Context context, BufferBuilder wallClock, BufferBuilder monotonicClock) {
      this.context = context;
      this.wallClock = wallClock;
      this.monotonicClock = monotonicClock;
   }
}
