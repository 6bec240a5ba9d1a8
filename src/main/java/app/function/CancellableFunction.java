/*
 * Marker interface that adds no members to app.lambda.BaseFunction.
 */
package app.function;

public interface CancellableFunction extends app.lambda.BaseFunction {}
