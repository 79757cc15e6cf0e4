/*
 * Declares a public class with no fields or methods, so it only has Java's implicit no-argument
 * constructor.
 */
package unnamed;

public class EmptyHolder {}
