/*
 * Callback type taking four untyped arguments and returning an untyped result.
 */
package app.function;

public interface Function4 extends app.lambda.BaseFunction {
  Object invoke(Object arg1, Object arg2, Object arg3, Object arg4);
}
