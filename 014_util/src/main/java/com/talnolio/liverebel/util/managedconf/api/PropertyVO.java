/*
 * Immutable holder of one property's name, value, scope and source name, with equals and hashCode
 * over all four fields.
 */
package com.talnolio.liverebel.util.managedconf.api;

import org.apache.commons.lang.StringUtils;

public class PropertyVO {
  protected final String name, value;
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

  @Override
  public String toString() {
    // For name a, value 1, scope SERVERS and source s1 this gives PropertyVO[name=a, value='1',
    // confScope=SERVERS(s1)]; a null source drops the parentheses.
    String scopeWithName = confScope.name() + (source != null ? "(" + source + ")" : "");
    return getClass().getSimpleName() + "[name=" + name + ", value='" + value + "', confScope=" + scopeWithName + "]";
  }

  @Override
  public boolean equals(Object obj) {

    if (obj == this) {
      return true;
    }
    if (obj instanceof PropertyVO) {
      PropertyVO p = (PropertyVO) obj;
      // Scopes compare by identity, which works for enum constants, and strings compare
      // null-safely, so two null names count as equal.
      return (confScope == p.confScope) && (StringUtils.equals(name, p.name)) && (StringUtils.equals(value, p.value)) && (StringUtils.equals(source, p.source));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields as equals, with null counting as 0, so equal objects hash alike.
    int result = confScope != null ? confScope.hashCode() : 0;
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (value != null ? value.hashCode() : 0);
    result = 31 * result + (source != null ? source.hashCode() : 0);
    return result;
  }

}
