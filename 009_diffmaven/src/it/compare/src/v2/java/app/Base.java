/*
 * Empty class in the second version, used as Cart's superclass.
 */
package app;

public class Base {
}
