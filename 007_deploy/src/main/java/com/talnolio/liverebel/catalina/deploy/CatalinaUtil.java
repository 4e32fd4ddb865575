package com.talnolio.liverebel.catalina.deploy;

import javassist.ClassPool;
import javassist.NotFoundException;
import org.zeroturnaround.javarebel.ConfigurationFactory;

public class CatalinaUtil {

  /**
   * True only when the Liferay Portal class is on the class pool and the "liferay_deploy_plugin"
   * is enabled in the configuration; absence of the class yields false.
   */
  public static boolean isLiferayDeployPluginEnabled(ClassPool cp) {
    try {
      cp.get("com.liferay.portal.util.Portal");
      return ConfigurationFactory.getInstance().isPluginEnabled("liferay_deploy_plugin");
    } catch (NotFoundException e) {
      return false;
    }
  }

}
