/*
 * Creates backends on demand and caches them by name. getBackend is synchronized, so concurrent
 * callers share one instance per name. It returns the cached backend, or gets a factory from
 * ConfigHolder, builds a CreationContext from the stored context, both clocks and the name, and
 * caches the result.
 */
package app.transport;

import android.content.Context;

import app.background.ConfigHolder;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.HashMap;

/**
 * Central registry responsible for creating and caching {@link app.transport.Backend} instances.
 */
public final class BackendRegistry {
   public final HashMap backends = new HashMap();
   public final ConfigHolder factoryProvider;
   public final BackendContext config;

   public BackendRegistry(Context context, BackendContext config) {
      this.factoryProvider = new ConfigHolder(context, 22);
      this.config = config;
   }

   public final synchronized Backend getBackend(String name) {
      if (this.backends.containsKey(name)) {
         return (Backend)this.backends.get(name);
      } else {
         CctBackendFactory factory = this.factoryProvider.createBackendFactory(name);
         // An unknown name returns null and caches nothing, so the factory lookup is repeated on
         // every later call with that name.
         if (factory == null) {
            return null;
         } else {
            CreationContext ctx = new CreationContext(
                    config.context,
                    config.wallClock,
                    config.monotonicClock,
                    name
            );

            Backend backend = factory.create(ctx);

            // Cache result for future lookups
            backends.put(name, backend);

            return backend;
         }
      }
   }
}
