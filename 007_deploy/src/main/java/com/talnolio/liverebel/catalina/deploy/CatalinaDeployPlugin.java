package com.talnolio.liverebel.catalina.deploy;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.Integration;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;

public class CatalinaDeployPlugin implements Plugin {

  /**
   * Registers the bytecode processors for StandardContext and StandardHost.
   */
  @Override
  public void preinit() {
    ClassLoader cl = getClass().getClassLoader();
    Integration integration = IntegrationFactory.getInstance();

    // Both processors are registered against this plugin's own class loader, and each is keyed by
    // the fully qualified name of the class it rewrites.
    integration.addIntegrationProcessor(cl, "org.apache.catalina.core.StandardContext", new StandardContextLiveRebelCBP());

    integration.addIntegrationProcessor(cl, "org.apache.catalina.core.StandardHost", new StandardHostCBP());
  }

  @Override
  public boolean checkDependencies(ClassLoader cl, ClassResourceSource crs) {
    // The plugin applies only when Catalina's ApplicationContext can be found as a class resource;
    // otherwise preinit's processors are pointless.
    return crs.getClassResource("org.apache.catalina.core.ApplicationContext") != null;
  }

  @Override
  public String getId() {
    // This id is a fixed key and should stay stable, so changing it affects anything that looks
    // the plugin up by id.
    return "catalina_deploy_plugin";
  }

  @Override
  public String getName() {
    return "Catalina deploy plugin";
  }

  @Override
  public String getDescription() {
    return "LiveRebel plugin for Catalina deployments";
  }

  @Override
  public String getAuthor() {
    // No author, website or version information is provided for this plugin.
    return null;
  }

  @Override
  public String getWebsite() {
    return null;
  }

  @Override
  public String getSupportedVersions() {
    return null;
  }

  @Override
  public String getTestedVersions() {
    return null;
  }
}
