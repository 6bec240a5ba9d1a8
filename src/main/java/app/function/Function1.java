/*
 * Callback type taking one untyped argument and returning an untyped result.
 */
package app.function;

public interface Function1 extends app.lambda.BaseFunction {
  Object invoke(Object arg);
}
