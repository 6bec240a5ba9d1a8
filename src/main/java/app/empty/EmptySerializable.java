/*
 * Serializable marker class with no fields, methods or state of its own.
 */
package app.empty;

import java.io.Serializable;

public final class EmptySerializable implements Serializable {}
