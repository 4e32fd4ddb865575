/*
 * Holds one immutable property: its name, its value, the ConfScope it was defined at and an
 * optional source name. Equality and hashing cover all four fields, so the same name and value
 * coming from two scopes or sources are distinct entries in sets and maps.
 */
package com.talnolio.liverebel.util.managedconf.api;

import org.apache.commons.lang.StringUtils;

/**
 * Value object to represent a single property.
 */
public class PropertyVO {

  protected final String name;
  protected final String value;
  protected final ConfScope confScope;
  /** Name of the source the property comes from, may be null. */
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
    // Gives, for example, PropertyVO[name=a, value='b', confScope=SERVERS(s1)], and just SERVERS
    // when source is null.
    String scopeWithName = confScope.name() + (source != null ? "(" + source + ")" : "");
    return getClass().getSimpleName() + "[name=" + name +
        ", value='" + value +
        "', confScope=" + scopeWithName + "]";
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof PropertyVO) {
      PropertyVO p = (PropertyVO) obj;
      // StringUtils.equals treats two nulls as equal, so null fields compare without exceptions.
      return confScope == p.confScope &&
        StringUtils.equals(name, p.name) &&
        StringUtils.equals(value, p.value) &&
        StringUtils.equals(source, p.source);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Null fields contribute 0, which keeps hashing consistent with the null-tolerant equals.
    int result = confScope != null ? confScope.hashCode() : 0;
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (value != null ? value.hashCode() : 0);
    result = 31 * result + (source != null ? source.hashCode() : 0);
    return result;
  }
}
