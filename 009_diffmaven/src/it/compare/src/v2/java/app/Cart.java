/*
 * Second version: extends Base, drops count, returns "v2", adds clear().
 */
package app;

public class Cart extends Base {
  public String total() {
    return "v2";
  }

  public void clear() {
  }
}
