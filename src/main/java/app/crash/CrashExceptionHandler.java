package app.crash;

import android.os.Build;

import app.coroutines.AbstractContextElement;
import app.coroutines.ContextChain;
import app.coroutines.CoroutineContextElement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import handlers.ExceptionHandlerKey;

public final class CrashExceptionHandler extends AbstractContextElement implements CoroutineContextElement {
   /**
    * Cached representation of the resolved pre-handler getter.
    *
    * Semantics:
    *   - {@code this}   → lookup has not yet been attempted
    *   - {@code null}   → lookup attempted but failed
    *   - otherwise      → resolved {@link Method}
    */
   private volatile Object _preHandler = this;

   public CrashExceptionHandler() {
      super(ExceptionHandlerKey.key);
   }

   /**
    * Dispatches an uncaught throwable to the handler returned by
    * {@code Thread.getUncaughtExceptionPreHandler()} when available.
    *
    * This is only done on API 26–27.
    */
   public void handleUncaught(ContextChain context, Throwable exception)
           throws IllegalAccessException, InvocationTargetException {

      // Outside API 26–27 this returns at once without running or caching the lookup.
      if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 28) {
         return;
      }

      Method handlerMethod = null;

      // Check whether lookup has already been completed
      Object cached = _preHandler;
      // Only the sentinel means unresolved; concurrent first calls may each run the lookup, and
      // the last store wins.
      if (cached != this) {
         // Both {@code null} and a Method are final results
         // (no re-lookup is attempted when null is stored)
         handlerMethod = (Method) cached;
      } else {
         // First-time resolution
         try {
            Method m = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");

            boolean isStatic = Modifier.isStatic(m.getModifiers());
            boolean isPublic = Modifier.isPublic(m.getModifiers());

            // Static is required because invoke(null) passes no receiver. Public is required
            // because setAccessible is never called.
            if (isPublic && isStatic) {
               handlerMethod = m;
            } else {
               handlerMethod = null;
            }

         } catch (Throwable ignored) {
            // Any failure (absence, security, etc.) results in null semantics
            handlerMethod = null;
         }

         // Store result ONCE
         _preHandler = handlerMethod;
      }

      // Obtain the pre-handler (null if absent or incompatible)
      Thread.UncaughtExceptionHandler preHandler = null;

      // A return value of the wrong type is treated as no handler and drops the throwable.
      Object invoked = handlerMethod != null
              ? handlerMethod.invoke(null)
              : null;

      preHandler = invoked instanceof Thread.UncaughtExceptionHandler
              ? (Thread.UncaughtExceptionHandler) invoked
              : null;

      // Delegate only if a valid handler was obtained
      if (preHandler != null) {
         preHandler.uncaughtException(Thread.currentThread(), exception);
      }
   }
}
