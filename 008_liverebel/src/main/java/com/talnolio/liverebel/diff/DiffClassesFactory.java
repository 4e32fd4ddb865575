/*
 * Builds the class lookup for one application version by attaching class loaders to a new
 * DiffClassesImpl according to the packaging type. WAR and EAR first get their own loaders for
 * WEB-INF, APP-INF, lib and each listed module. Every type, JAR included, then also gets a single
 * loader over the archive root. Each loader receives the result object and is not stored here, so
 * any link to it is made inside its constructor. The parent passed down always starts as null.
 */
package com.talnolio.liverebel.diff;

import com.talnolio.liverebel.diff.input.DiffClasses;
import com.talnolio.liverebel.diff.input.DiffResource;
import com.talnolio.liverebel.diff.input.ResourceLoader;
import com.talnolio.liverebel.diff.input.impl.DiffClassLoader;
import com.talnolio.liverebel.diff.input.impl.DiffClassesImpl;
import com.talnolio.liverebel.diff.input.impl.MultiDiffClassLoader;
import com.talnolio.liverebel.diff.input.impl.SingleDiffClassLoader;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiffClassesFactory {

  private static final Logger log = LoggerFactory.getLogger(DiffClassesFactory.class);

  /**
   * @param loader
   *          loader of the input resources.
   * @param appType
   *          WAR, EAR or JAR
   * @param appLibs
   *          modules of the application, applicable only for EAR, may be {@code null} for all others.
   * @param version
   *          version of the application.
   * @return {@link DiffClasses}
   */
  public static DiffClasses getClasses(ResourceLoader loader,
      String appType,
      Collection<String> appLibs,
      String version) {
    DiffClassesImpl result = new DiffClassesImpl(loader, version);
    // Stays null, so the WAR loader, the EAR root loader and the final root loader all get no
    // parent. Only EAR modules are chained, to the EAR root loader.
    DiffClassLoader parent = null;
    if ("WAR".equals(appType)) {
      procoessWar(result, parent);
    } else if ("EAR".equals(appType)) {
      procoessEar(result, parent, appLibs);
    } else if (!"JAR".equals(appType)) {
      throw new IllegalStateException("Unexpected application type '" + appType + "'.");
    }
    // Runs for WAR and EAR as well, not only JAR, so every version also gets a loader over the
    // root with an empty path prefix.
    procoessJar(result, parent);
    log.debug("Created {}", result);
    return result;
  }

  private static void procoessJar(DiffClassesImpl result, DiffClassLoader parent) {
    procoessJar(result, parent, "");
  }

  private static void procoessWar(DiffClassesImpl result, DiffClassLoader parent) {
    procoessWar(result, parent, "");
  }

  private static void procoessJar(DiffClassesImpl result, DiffClassLoader parent, String path) {
    new SingleDiffClassLoader(parent, false, result, path);
  }

  /**
   * The prefix is either empty or a module name plus "/", so "shop.war/" leads to
   * "shop.war/WEB-INF/classes" and "shop.war/WEB-INF/lib".
   */
  private static void procoessWar(
      DiffClassesImpl result,
      DiffClassLoader parent,
      String path) {
    MultiDiffClassLoader loader = new MultiDiffClassLoader(parent, true, result);
    loader.addPath(result.getResource(path + "WEB-INF/classes"));
    procoessLib(loader, result.getResource(path + "WEB-INF/lib"));
  }

  private static void procoessEar(DiffClassesImpl result,
      DiffClassLoader parent,
      Collection<String> appLibs) {
    DiffClassLoader root = procoessEarRoot(result, parent);
    // The loop needs a non-null appLibs for EAR, even though it may be null for other types.
    for (String module : appLibs) {
      procoessEarModule(result, root, module);
    }
  }

  private static DiffClassLoader procoessEarRoot(DiffClassesImpl result,
      DiffClassLoader parent) {
    MultiDiffClassLoader loader = new MultiDiffClassLoader(parent, false, result);
    loader.addPath(result.getResource("APP-INF/classes"));
    procoessLib(loader, result.getResource("APP-INF/lib"));
    procoessLib(loader, result.getResource("lib"));
    return loader;
  }

  private static void procoessEarModule(DiffClassesImpl result, DiffClassLoader parent, String module) {
    // The suffix check ignores case, so "Admin.WAR" is treated as a web module and any other name
    // as a plain jar module.
    if (module.toLowerCase().endsWith(".war")) {
      procoessWar(result, parent, module + "/");
    } else {
      procoessJar(result, parent, module + "/");
    }
  }

  /**
   * A missing lib directory, returned as null, adds nothing. Otherwise only direct children that
   * are both managed and end in ".jar" (in any case) join the class path, so "LIB.JAR" counts and
   * "x.zip" does not.
   */
  private static void procoessLib(MultiDiffClassLoader loader, DiffResource lib) {
    if (lib == null) {
      return;
    }
    // only managed jars are added to the class path
    Collection<? extends DiffResource> jars = lib.getChildren();
    for (DiffResource jar : jars) {
      if (jar.isManaged()) {
        if (jar.getFullPath().toLowerCase().endsWith(".jar")) {
          loader.addPath(jar);
        }
      }
    }
  }

}
