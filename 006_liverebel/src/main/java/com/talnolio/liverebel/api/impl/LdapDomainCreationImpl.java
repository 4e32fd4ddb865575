/*
 * Builds a request to create an LDAP domain. The name is fixed at construction, and the fluent
 * setters store the host, manager credentials, user base and user id field. Execute then posts all
 * of them in one call to Users/createLdapDomain. Setters may be called in any order or skipped;
 * unset fields are sent with their defaults of null, 0 or false.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.LdapDomainCreation;

import java.util.Map;

public class LdapDomainCreationImpl extends BaseApiImpl implements LdapDomainCreation {

  private final String name;
  private String host;
  private int port;
  private boolean secure;
  private String managerDn;
  private String managerPassword;
  private String userBase;
  private String userIdField;

  public LdapDomainCreationImpl(RestConnection con, JsonParser parser, String name) {
    super(con, parser);
    this.name = name;
  }

  @Override
  public LdapDomainCreation host(String host, int port, boolean secure) {
    // Calling host again replaces all three values together.
    this.host = host;
    this.port = port;
    this.secure = secure;
    return this;
  }

  @Override
  public LdapDomainCreation manager(String distinguishedName, String password) {
    this.managerDn = distinguishedName;
    this.managerPassword = password;
    return this;
  }

  @Override
  public LdapDomainCreation userBase(String userBase) {
    this.userBase = userBase;
    return this;
  }

  @Override
  public LdapDomainCreation userIdField(String userIdField) {
    this.userIdField = userIdField;
    return this;
  }

  @Override
  public void execute() {
    // @formatter:off
    Map<String, Object> params = new ParamsMap()
      .put("name", name)
      .put("host", host)
      .put("port", port)
      .put("secure", secure)
      .put("managerDn", managerDn)
      .put("managerPassword", managerPassword)
      .put("userBase", userBase)
      .put("userIdField", userIdField)
    ;
    // @formatter:on
    con.post("Users/createLdapDomain", params);
  }

}
