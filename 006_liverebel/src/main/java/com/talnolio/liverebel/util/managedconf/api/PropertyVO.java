/*
 * Immutable description of one property: its name and value plus the scope and source it came
 * from. Two instances are equal only when all four fields match, with the scope compared by
 * identity and the strings compared null-safely. hashCode combines the same four fields, so equal
 * objects hash alike.
 */
package com.talnolio.liverebel.util.managedconf.api;

import org.apache.commons.lang.StringUtils;

public class PropertyVO {
  protected final String name;
  protected final String value;
  protected final ConfScope confScope;
  protected final String source;

  public PropertyVO(String name, String value, ConfScope confScope, String source) {
    this.name = name;
    this.value = value;
    this.confScope = confScope;
    this.source = source;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public ConfScope getConfScope() {
    return confScope;
  }

  public String getSourceName() {
    return source;
  }

  @Override public String toString() {
      // The source appears in parentheses after the scope name only when it is set, e.g.
      // SERVERS(s1).
      String scopeWithName = String.valueOf(confScope) + (source != null ? "(" + source + ")" : "");
      return getClass().getSimpleName() + "[name=" + name + ", value='" + value + "', confScope=" + scopeWithName + "]";
  }

  @Override public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof PropertyVO) {
      PropertyVO p = (PropertyVO) obj;
      return (confScope == p.confScope
                && StringUtils.equals(name, p.name)
                && StringUtils.equals(value, p.value)
                && StringUtils.equals(source, p.source));
    }
    return false;
  }

  @Override public int hashCode() {
      // Null fields count as 0 and each step multiplies by 31, covering the same fields that
      // equals compares.
      int result = (confScope != null ? confScope .hashCode() : 0);
      result = 31 * result + (name != null ? name.hashCode() : 0);
      result = 31 * result + (value != null ? value.hashCode() : 0);
      result = 31 * result + (source != null ? source.hashCode() : 0);
      return result;
  }
}
