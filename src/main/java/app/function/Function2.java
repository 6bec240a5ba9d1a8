/*
 * Callback type taking two untyped arguments and returning an untyped result.
 */
package app.function;

public interface Function2 extends app.lambda.BaseFunction {
  Object invoke(Object arg1, Object arg2);
}
