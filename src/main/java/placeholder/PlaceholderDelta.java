/*
 * Declares an abstract class with no members, so it cannot be instantiated.
 */
package placeholder;

public abstract class PlaceholderDelta {}
