/*
 * Names the two deployer kinds by a string id that findById maps back to a constant and toString
 * prints, so an id round-trips through text.
 */
package com.talnolio.liverebel.util;

public enum DeployerType {
  /**
   * To standard deployer included with LiveRebel Webapp
   */
  INTEGRATED("integrated"),
  /**
   * To some other external deployer
   */
  GENERIC("generic");

  public final String id;

  DeployerType(String id) {
    this.id = id;
  }

  /**
   * @param id
   * @return {@link DeployerType} having the specified <code>id</code>,
   * or <code>null</code> if no {@link DeployerType} with matching <code>id</code> was found.
   */
  public static DeployerType findById(String id) {
    // Null and unknown ids both yield null rather than an exception, and matching is exact and
    // case-sensitive.
    if (id == null) {
      return null;
    }
    for (DeployerType dt : values()) {
      if (dt.id.equals(id)) {
        return dt;
      }
    }
    return null;
  }

  @Override
  public String toString () {
    return id;
  }
}
