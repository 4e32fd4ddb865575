/*
 * The same LDAP domain and user calls that CCInternalOperations also declares directly.
 */
package com.talnolio.liverebel.api;

public interface SecurityOperations {
  LdapDomainCreation createLdapDomain(String name);

  void addLdapUser(String domainName, String liveRebelUsername, String ldapUserName);
}
