/*
 * Checks the Catalina deploy plugin in two ways. First, the output of one AgentRun over a Tomcat
 * example that deploys and undeploys a small WAR, captured once and searched by the first three
 * tests. Second, direct calls: CatalinaManager on an embedded Tomcat, the dependency check against
 * two class loaders, and the two bytecode processors. For the processors, calls runs each one on a
 * class from a tailored Javassist pool and lists the HostIntegration calls left in startInternal.
 */
package com.talnolio.liverebel.catalina.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import javassist.ClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;
import javassist.NotFoundException;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;

import org.apache.catalina.startup.Tomcat;
import org.junit.BeforeClass;
import org.junit.Test;

import com.talnolio.liverebel.hoststub.AgentRun;
import com.talnolio.liverebel.hoststub.HostAgent;

public class CatalinaDeployPluginTest {

  /**
   * Shared by the output tests and written only in runExample, so those tests depend on that
   * single run having completed first.
   */
  private static String out;

  @BeforeClass
  public static void runExample() throws Exception {
    // A WAR with one text file and a web.xml that maps DefaultServlet to "/", so that hello.txt is
    // served as a static file under the /hello context.
    File war = AgentRun.zip("hello.war", "hello.txt", "Hello from the WAR",
        "WEB-INF/web.xml", "<web-app><servlet><servlet-name>f</servlet-name><servlet-class>"
            + "org.apache.catalina.servlets.DefaultServlet</servlet-class></servlet><servlet-mapping>"
            + "<servlet-name>f</servlet-name><url-pattern>/</url-pattern></servlet-mapping></web-app>");
    out = AgentRun.run(CatalinaDeployPlugin.class.getName(), "com.talnolio.liverebel.hoststub.TomcatExample",
        war.getPath(), "/hello");
  }

  @Test
  public void startRegistersTheHostDeployer() {
    assertTrue(out, out.contains("Plugin 'Catalina deploy plugin' (catalina_deploy_plugin) started"));
    assertTrue(out, out.contains("Default host deployer: " + CatalinaServerDeployer.class.getName()));
  }

  @Test
  public void deployServesTheWar() {
    assertTrue(out, out.contains("Deployed; contexts: [/hello]"));
    // (?s) lets .* span newlines, so the line may sit anywhere in the output; \d+ accepts whatever
    // port the example bound.
    assertTrue(out, out.matches("(?s).*GET http://localhost:\\d+/hello/hello.txt -> 200 Hello from the WAR\n.*"));
  }

  @Test
  public void undeployThroughTheContextsDeployer() {
    assertTrue(out, out.contains("Application deployer: CatalinaApplicationDeployer(StandardEngine[Tomcat].StandardHost[localhost], /hello)"));
    assertTrue(out, out.matches("(?s).*Undeployed; GET http://localhost:\\d+/hello/hello.txt -> 404; webapps: \\[\\]\n.*")); // the unpacked folder is gone
  }

  @Test
  public void aContextThatDoesNotStartLeavesItsPathFree() throws Exception {
    Tomcat tomcat = new Tomcat();
    File base = java.nio.file.Files.createTempDirectory("tomcat").toFile();
    new File(base, "webapps").mkdirs();
    tomcat.setBaseDir(base.getPath());
    // With auto-deploy off, only the manager's deploy calls put contexts on the host.
    tomcat.getHost().setAutoDeploy(false);
    tomcat.start();
    try {
      CatalinaManager manager = new CatalinaManager(new WeakReference<Object>(tomcat.getHost()));
      try {
        // The unclosed web-app element makes the descriptor unreadable, so this deploy must throw;
        // the second deploy to the same /x then shows the failed context did not keep the path.
        manager.deploy("/x", AgentRun.zip("broken.war", "WEB-INF/web.xml", "<web-app>").getPath());
        fail();
      } catch (IllegalStateException expected) {
      }
      manager.deploy("/x", AgentRun.zip("x.war", "hello.txt", "hi").getPath());
      assertTrue(tomcat.getHost().findChild("/x").getState().isAvailable());
      assertTrue(new File(base, "webapps/x/hello.txt").isFile());
    } finally {
      tomcat.stop();
      tomcat.destroy();
    }
  }

  @Test
  public void withoutTomcatTheDependencyCheckFails() {
    // No URLs and a null parent leave only the bootstrap classes visible, so no Tomcat class can
    // be found through it.
    ClassLoader none = new URLClassLoader(new URL[0], null);
    assertFalse(new CatalinaDeployPlugin().checkDependencies(none, HostAgent.classResources(none)));
    ClassLoader cl = getClass().getClassLoader();
    assertTrue(new CatalinaDeployPlugin().checkDependencies(cl, HostAgent.classResources(cl)));
  }

  @Test
  public void hostProcessorBranches() throws Exception {
    // Four cases. Nothing changed gives all three calls. A JBoss MSC class present swaps
    // registerDefault for setDefaultHostName. A Liferay Portal class present leaves only
    // registerDefault. Http11Protocol hidden leaves no call at all.
    assertEquals("[setVirtualHostsSupported, registerHost, registerDefault]",
        calls(new StandardHostCBP(), "StandardHost", null, null));
    assertEquals("[setVirtualHostsSupported, registerHost, setDefaultHostName]",
        calls(new StandardHostCBP(), "StandardHost", null, "org.jboss.msc.service.ServiceControllerImpl"));
    assertEquals("[registerDefault]",
        calls(new StandardHostCBP(), "StandardHost", null, "com.liferay.portal.util.Portal"));
    assertEquals("[]", calls(new StandardHostCBP(), "StandardHost", "org.apache.coyote.http11.Http11Protocol", null));
  }

  @Test
  public void contextProcessorBranches() throws Exception {
    assertEquals("[registerContextPath, registerApplication]",
        calls(new StandardContextLiveRebelCBP(), "StandardContext", null, null));
    assertEquals("[registerContextPath]", calls(new StandardContextLiveRebelCBP(), "StandardContext",
        "org.apache.coyote.http11.Http11Protocol", null));
    assertEquals("[registerContextPath]",
        calls(new StandardContextLiveRebelCBP(), "StandardContext", null, "com.liferay.portal.util.Portal"));
  }

  /** The registry calls in the processed start method, with one class hidden from and one added to the pool. */
  private static String calls(org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor p,
      String name, final String hidden, String added) throws Exception {
    final ClassLoader cl = CatalinaDeployPluginTest.class.getClassLoader();
    // false keeps the system class path out, so every class comes through the ClassPath below and
    // can be hidden there.
    ClassPool cp = new ClassPool(false);
    cp.appendClassPath(new ClassPath() {
      final LoaderClassPath lcp = new LoaderClassPath(cl);
      public java.io.InputStream openClassfile(String n) throws NotFoundException {
        // Returning null for the hidden name makes the pool treat that class as absent.
        return n.equals(hidden) ? null : lcp.openClassfile(n);
      }
      public URL find(String n) {
        return n.equals(hidden) ? null : lcp.find(n);
      }
    });
    // An empty class of that name is enough for the processor to find it in the pool.
    if (added != null) cp.makeClass(added);
    CtClass c = cp.get("org.apache.catalina.core." + name);
    // The processor edits c in place; its startInternal is inspected afterwards.
    p.process(cp, cl, c);
    final List<String> calls = new ArrayList<String>();
    // The editor only records calls and replaces nothing; names are kept in call order when the
    // declaring class ends in HostIntegration.
    c.getDeclaredMethod("startInternal").instrument(new ExprEditor() {
      public void edit(MethodCall m) {
        if (m.getClassName().endsWith("HostIntegration")) calls.add(m.getMethodName());
      }
    });
    return calls.toString();
  }
}
