/*
 * Declares an empty public class whose instances carry no state beyond what java.lang.Object
 * gives.
 */
package unnamed;

public class EmptyMarker {}
