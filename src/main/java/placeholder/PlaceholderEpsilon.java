/*
 * Declares an empty abstract class; it has no fields, methods or constructors.
 */
package placeholder;

public abstract class PlaceholderEpsilon {}
