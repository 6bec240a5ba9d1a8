/*
 * Links a frame to its caller, so frames form a chain that can be walked.
 */
package app.coroutine2;

public interface StackFrame {
    StackFrame getCallerFrame();
}
