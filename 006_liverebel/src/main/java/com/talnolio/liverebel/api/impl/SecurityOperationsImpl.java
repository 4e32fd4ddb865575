/*
 * Security operations: creating an LDAP domain hands back a builder sharing this connection and
 * parser, and adding an LDAP user posts the domain, local username and LDAP username, leaving out
 * null values.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.LdapDomainCreation;
import com.talnolio.liverebel.api.SecurityOperations;

public class SecurityOperationsImpl extends BaseApiImpl implements SecurityOperations {

  public SecurityOperationsImpl(RestConnection con, JsonParser parser) {
    super(con, parser);
  }

  @Override
  public LdapDomainCreation createLdapDomain(String name) {
    return new LdapDomainCreationImpl(con, parser, name);
  }

  @Override
  public void addLdapUser(String domainName, String liveRebelUsername, String ldapUserName) {
    con.post("Users/addLdapUser", new ParamsMap()
        .put("domainName", domainName)
        .put("username", liveRebelUsername)
        .put("ldapUsername", ldapUserName));
  }
}
