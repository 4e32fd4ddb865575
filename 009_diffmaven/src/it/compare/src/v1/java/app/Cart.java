/*
 * First version: a count field, and total() returning "v1".
 */
package app;

public class Cart {
  int count;

  public String total() {
    return "v1";
  }
}
