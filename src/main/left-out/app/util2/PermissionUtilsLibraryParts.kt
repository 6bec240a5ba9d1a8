// Kept out of the build (see /work/coord/notes/WP-video.md): functions moved here from the object
// PermissionUtils in src/main/java/app/util2/PermissionUtils.kt. They are library internals
// (coroutine/lazy intrinsics, an image-loader thread pool, a battery sheet whose ModalSheet is absent)
// that nothing in the app calls and that need classes the tree lacks.

package app.util2

import java.io.Serializable
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import continuations.ContinuationBase
import continuations.InterceptableContinuation
import app.coroutines.ContextChain
import app.coroutines.ContextKey2
import app.coroutines.CoroutineContextElement
import coroutines.EmptyContext
import app.coroutines.ResumableCallback
import function.BinaryFunction
import app.function.NullaryFunction
import function.UnaryFunction
import app.image.loader.NamedThreadFactory
import job.FailedResult
import job.JobStates
import lazyinit.SynchronizedLazy
import queues.LargeQueue
import scope.ScopedTask
import app.util.optional.LazySupplier
import suppliers.MemoizedSupplier
import suppliers.ValueSupplier
import suspension.ContextStartContinuation
import suspension.StartContinuation
import suspension.SuspensionMarker

/**
 * Groups helper functions that keep no state of their own, so each call depends only on its
 * arguments and they can be called in any order.
 */
object PermissionUtilsLibraryParts {
    /**
     * Runs block with receiver first and completion second. A throw becomes a FailedResult with
     * flag false. A suspended result is passed straight up. Any other result goes to
     * completion.tryComplete. If the answer is COMPLETING_WAITING, the caller also sees
     * COROUTINE_SUSPENDED. A FailedResult answer rethrows its cause, and any other answer is
     * unboxed and returned.
     */
    @Throws(Throwable::class)
    fun runSuspending(
        completion: ScopedTask,
        receiver: ScopedTask,
        block: BinaryFunction<Any?, Any?, Any?>
    ): Any? {
        val result: Any? = try {
            block.invoke(receiver, completion)
        } catch (e: Throwable) {
            FailedResult(false, e)
        }
        // A suspended block has no result yet, so the marker returns at once and completion is not
        // touched.
        if (result === SuspensionMarker.COROUTINE_SUSPENDED) return result
        val res = completion.tryComplete(result)
        if (res !== JobStates.COMPLETING_WAITING) {
            if (res is FailedResult) throw res.cause
            return JobStates.unbox(res)
        }
        return SuspensionMarker.COROUTINE_SUSPENDED
    }

    /**
     * The checks run in a fixed order. A transform wins even for a null element, and its output is
     * appended as a CharSequence. Null and CharSequence elements are appended directly, where
     * StringBuilder writes null as "null". A Char goes in as one character, and anything else goes
     * in through toString(), so 5 appends "5".
     */
    fun appendElement(
        builder: StringBuilder,
        element: Any?,
        transform: UnaryFunction<*, *>?
    ) {
        if (transform != null) {
            builder.append(
                ((transform as UnaryFunction<Any?, CharSequence>).invoke(
                    element
                ) as CharSequence?)
            )
        } else if ((element == null) || (element is CharSequence?)) {
            builder.append(element as CharSequence?)
        } else if (element is Char) {
            builder.append(element)
        } else {
            builder.append(element.toString())
        }
    }

    /**
     * A block that is a ContinuationBase builds its own continuation through create. Any other
     * block is wrapped. When completion's context is exactly the EmptyContext instance (an
     * identity check), the wrapper is a StartContinuation. Otherwise it is a
     * ContextStartContinuation that also carries that context.
     */
    fun createCoroutineFrom(
        baseContinuation: ResumableCallback,
        completion: ResumableCallback,
        block: BinaryFunction<Any?, Any?, Any?>
    ): ResumableCallback {
        return (if (block is ContinuationBase) block.create(
            baseContinuation,
            completion
        ) else {
            val context = completion.context
            if (context === EmptyContext.INSTANCE) StartContinuation(
                completion,
                baseContinuation,
                block
            ) else ContextStartContinuation(
                completion,
                context,
                block,
                baseContinuation
            )
        })
    }

    /**
     * Core and maximum size are both size and keep-alive is 0 ms, so the pool stays at a fixed
     * size. Java's ThreadPoolExecutor rejects a size of 0 or less with IllegalArgumentException. A
     * queue value of 2 picks LargeQueue, and every other value picks an unbounded
     * LinkedBlockingQueue. Priority and the "uil-pool-" prefix go to NamedThreadFactory.
     */
    fun newThreadPool(
        size: Int,
        priority: Int,
        queue: Int
    ): ThreadPoolExecutor {
        val blockingQueue: BlockingQueue<Runnable> = if (queue == 2) {
            LargeQueue()
        } else {
            LinkedBlockingQueue()
        }

        return ThreadPoolExecutor(
            size, size, 0L, TimeUnit.MILLISECONDS,
            blockingQueue, NamedThreadFactory(priority, "uil-pool-")
        )
    }

    /**
     * A single element answers lookups only for its own key, compared with ==, which calls equals.
     * Any other key gives null.
     */
    fun getContextElement(element: CoroutineContextElement, key: ContextKey2): CoroutineContextElement? {
        return if (element.key == key) {
            element
        } else null
    }

    /**
     * Only an InterceptableContinuation can be intercepted. If the cast fails, or intercepted()
     * returns null, the continuation itself comes back.
     */
    fun getIntercepted(continuation: ResumableCallback): ResumableCallback {
        val impl = continuation as? InterceptableContinuation
        return impl?.intercepted() ?: continuation
    }

    fun createLazy(initializer: NullaryFunction<Any?>): SynchronizedLazy {
        return SynchronizedLazy(initializer)
    }

    /**
     * Suppliers that are already a LazySupplier or a MemoizedSupplier are returned as they are, so
     * they are never wrapped twice. A Serializable supplier goes into a MemoizedSupplier. Any
     * other supplier becomes the delegate of a new LazySupplier.
     */
    fun wrapSerializable(supplier: ValueSupplier): ValueSupplier {
        return if ((supplier is LazySupplier) || (supplier is MemoizedSupplier)) {
            supplier
        } else if (supplier is Serializable) {
            MemoizedSupplier(supplier)
        } else {
            val lazySupplier = LazySupplier()
            lazySupplier.delegate = supplier
            lazySupplier
        }
    }

    /**
     * Removing the element's own key leaves EmptyContext.INSTANCE. Any other key leaves the
     * element unchanged.
     */
    fun minusKey(
        element: CoroutineContextElement,
        key: ContextKey2
    ): ContextChain {
        return if (element.key == key) {
            EmptyContext.INSTANCE
        } else element
    }

}
