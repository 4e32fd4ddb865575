/*
 * Looks up one application of a deployment by id and reads its database schema, its server ids, or
 * its static content module's server ids. Every lookup goes through getApplicationFromDeployment.
 * That method throws IllegalStateException when the deployment is null, the id is null, or the
 * deployment's application map has no such key, so callers never receive a null application.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.Application;
import com.talnolio.liverebel.api.deployment.application.DatabaseModule;
import com.talnolio.liverebel.api.deployment.application.Schema;
import com.talnolio.liverebel.api.deployment.application.Server;
import com.talnolio.liverebel.api.deployment.application.StaticContentModule;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Util {

  private Util() {
  }
  
  public static Schema getApplicationSchema(Deployment deployment, String appId) {
    Application app = getApplicationFromDeployment(deployment, appId);
    DatabaseModule dbModule = app.getDatabaseModule();
    // An application without a database module yields a null schema rather than an exception.
    return dbModule != null ? dbModule.getSchema() : null;
  }

  static Set<Long> getApplicationServers(Deployment deployment, String appId) {
    Application app = getApplicationFromDeployment(deployment, appId);
    // Ids are gathered into a set, so two servers with the same id count once.
    Set<Long> result = new HashSet<Long>(app.getServers().size());

    for (Server server : app.getServers()) {
      result.add(server.getId());
    }
    return result;
  }

  static Set<Long> getStaticModuleServers(Deployment deployment, String appId) {
    Application app = getApplicationFromDeployment(deployment, appId);
    StaticContentModule module = app.getStaticContentModule();
    Set<Long> result = new HashSet<Long>(module.getServers().size());

    for (Server server : module.getServers()) {
      result.add(server.getId());
    }
    return result;
  }

  private static Application getApplicationFromDeployment(Deployment deployment, String appId) {
    if (deployment == null) {
      throw new IllegalStateException("Deployment cannot be null");
    }
    if (appId == null) {
      throw new IllegalStateException("appId cannot be null");
    }

    Map<String, Application> apps = deployment.getApplications();
    // containsKey is checked, rather than testing get for null, so that an absent id gets its own
    // error message naming that id.
    if (!apps.containsKey(appId)) {
      throw new IllegalStateException(String.format("Deployment does not contain application with id %s anymore", appId));
    }
    return apps.get(appId);
  }

}
