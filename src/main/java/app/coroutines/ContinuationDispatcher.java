/*
 * Declares a context element that wraps continuations and later takes the wrapped ones back.
 */
package app.coroutines;

public interface ContinuationDispatcher extends CoroutineContextElement {
    ResumableCallback interceptContinuation(ResumableCallback continuation);
    void releaseInterceptedContinuation(ResumableCallback continuation);
}
