/*
 * Callback type taking no arguments and returning an untyped result.
 */
package app.function;

public interface NullaryFunction extends app.lambda.BaseFunction {
  Object invoke();
}
