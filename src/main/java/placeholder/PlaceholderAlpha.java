/*
 * Declares an empty abstract class with no members, which cannot be instantiated.
 */
package placeholder;

public abstract class PlaceholderAlpha {}
