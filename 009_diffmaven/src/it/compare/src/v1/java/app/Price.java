/*
 * Empty class in the first version of the compared sources.
 */
package app;

public class Price {
}
