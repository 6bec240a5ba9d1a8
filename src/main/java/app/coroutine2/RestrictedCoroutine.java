/*
 * Base for coroutines whose context must be empty. The constructor rejects any continuation that
 * carries another context, and getContext always reports the empty one.
 */
package app.coroutine2;

import app.coroutines.AppConstants;
import app.coroutines.ContextChain;
import app.coroutines.ResumableCallback;

public abstract class RestrictedCoroutine extends AbstractCoroutine {

    public RestrictedCoroutine(ResumableCallback continuation) {
        super(continuation);

        // A null continuation passes this check, and the empty context is still reported.
        if (continuation != null && continuation.getContext() != AppConstants.emptyContext) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext".toString());
        }
    }
    @Override
    public ContextChain getContext() {
        return AppConstants.emptyContext;
    }
}
