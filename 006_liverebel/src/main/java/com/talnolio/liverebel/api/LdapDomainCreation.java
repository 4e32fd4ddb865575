/*
 * Builder of an LDAP domain: each setter returns the builder for chaining, and execute returns
 * nothing.
 */
package com.talnolio.liverebel.api;

/**
 * Builder of an LDAP domain.
 */
public interface LdapDomainCreation {
  LdapDomainCreation host(String host, int port, boolean secure);

  LdapDomainCreation manager(String distinguishedName, String password);

  LdapDomainCreation userBase(String userBase);

  LdapDomainCreation userIdField(String userIdField);

  void execute();
}
