/*
 * Serves several callback and factory roles from one object. target is read as a byte array, a
 * CountDownLatch, an InstanceProvider, a Constructor or a String, depending on the method called.
 * Only type 10 gets its target from the constructor: a latch that any one task outcome opens.
 * Every other role needs target set before use, or its cast or dereference throws.
 */
package app.callback;

// Moved aside from DispatchListener (this file stays out of the build): its library roles, copied
// internals that only other library copies reach: Gson ObjectConstructor (newInstance), a byte
// source, datatransport CreationContextFactory (get), the Firebase await listener (type 10:
// onSuccess/onFailure/onCanceled on a CountDownLatch) and the kotlinx Symbol toString (type 4).
import buffer.BufferBuilder;
import bytes.ByteSource;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import di.InstanceProvider;
import di.Provider;
import factory.ObjectFactory;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;
import runtime.ContextFactory;
import android.content.Context;

public final class DispatchListenerLibraryRoles
        implements ByteSource, OnSuccessListener, OnFailureListener, OnCanceledListener, ObjectFactory, Provider {
    public final int type;
    public Object target;

    @Override
    public byte[] getBytes() {
        // Returns the stored array itself, so the caller and this object share one array.
        return (byte[]) target;
    }

    // OnSuccessListener

    @Override
    public void onSuccess(final Object o) {
        ((CountDownLatch) this.target).countDown();
    }

    /**
     * Success, failure and cancellation all count down the same latch, so a waiter wakes on
     * whichever comes first. At count zero countDown does nothing, so later callbacks have no
     * effect.
     */
    @Override
    public void onFailure(final Exception e) {
        ((CountDownLatch) this.target).countDown();
    }

    @Override
    public void onCanceled() {
        ((CountDownLatch) this.target).countDown();
    }

    @Override
    public Object get() {
        // Each call builds a new ContextFactory around the Context that the InstanceProvider in
        // target holds.
        return new ContextFactory((Context) ((InstanceProvider) target).instance, new BufferBuilder(7), new BufferBuilder(6));
    }

    @Override
    public Object newInstance() {
        // target must be a Constructor that takes no arguments. Any other parameter count makes
        // newInstance throw IllegalArgumentException, which none of the branches below catch.
        final Constructor<?> constructor = (Constructor<?>) this.target;
        try {
            // A null argument array is accepted by Constructor.newInstance for a no-argument
            // constructor.
            return constructor.newInstance((Object[]) null);
        } catch (InstantiationException ex) {
            throw new RuntimeException("Failed to invoke " + constructor + " with no args", ex);
        } catch (InvocationTargetException ex2) {
            // Unwraps the exception thrown by the constructor itself so the cause shows the real
            // error.
            throw new RuntimeException("Failed to invoke " + constructor + " with no args", ex2.getTargetException());
        } catch (IllegalAccessException ex3) {
            // Treated as impossible, assuming the constructor was made accessible before being
            // stored.
            throw new AssertionError(ex3);
        }
    }

    /**
     * Only type 10 creates its own target, a single-count latch for the task callbacks; other
     * types leave target null.
     */
    public DispatchListenerLibraryRoles(final int type) {
        this.type = type;
        switch (type) {
            case 10:
                this.target = new CountDownLatch(1);
                break;
            default:
                break;
        }
    }

    @Override
    public String toString() {
        switch (type) {
            case 4:
                // Type 4 needs a String target and prints it in angle brackets, so "X" prints as
                // "<X>".
                return "<" + (String) target + ">";
            default:
                return super.toString();
        }
    }
}
