package com.talnolio.liverebel.stubs.commandcenter;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * lr-cli's deploy, undeploy, update (mode choice, modes, pauses), list-updates, resume and
 * deploy-or-update against the Command Center stand-in, and what the read commands show after.
 */
public class LrCliUpdateTest {

  @ClassRule public static StandIn cc = new StandIn();

  private static final String CLASS = "WEB-INF/classes/Hello.class";

  /** A class Hello whose greet() returns the greeting, with the interface and int fields given. */
  static byte[] hello(String greeting, String iface, String... fields) {
    ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
    cw.visit(Opcodes.V1_6, Opcodes.ACC_PUBLIC, "Hello", null, "java/lang/Object", iface == null ? null : new String[] { iface });
    for (String f : fields) {
      cw.visitField(0, f, "I", null, null).visitEnd();
    }
    MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "greet", "()Ljava/lang/String;", null, null);
    mv.visitCode();
    mv.visitLdcInsn(greeting);
    mv.visitInsn(Opcodes.ARETURN);
    mv.visitMaxs(0, 0);
    mv.visitEnd();
    cw.visitEnd();
    return cw.toByteArray();
  }

  private void upload(String app, String ver, byte[] hello) throws Exception {
    assertEquals("SUCCESS\n", cc.cli("upload", "-file", cc.war(app, ver, CLASS, hello).getPath()));
  }

  private String lastTaskLog() {
    List<String> log = null;
    for (Deployments.Task t : cc.cc.state.deployments.tasks.values()) {
      log = t.log;
    }
    return log.toString();
  }

  @Test
  public void deployAndUndeploy() throws Exception {
    upload("cart", "1", hello("hi", null));
    assertEquals("FAILURE: Version 9 of application cart not found\n", cc.cli("deploy", "-app", "cart", "-ver", "9"));
    assertEquals(1, cc.code);
    assertEquals("SUCCESS\n", cc.cli("deploy", "-app", "cart", "-ver", "1", "-contextPath", "/c", "-servers", "web1"));
    assertTrue(cc.cli("-v", "apps").contains("Application: cart\nVersions:    1\nActive:      1\nURL:         http://web1:8080/c\n"));
    assertEquals("1\n", cc.cli("active", "-app", "cart"));
    assertEquals("SUCCESS\n", cc.cli("undeploy", "-app", "cart", "-servers", "web1"));
    assertEquals("", cc.cli("active", "-app", "cart"));

    // without -servers: all servers, then undeployed from one of them
    assertEquals("SUCCESS\n", cc.cli("deploy", "-app", "cart", "-ver", "1"));
    assertTrue(cc.cli("-v", "apps").contains("URLs:        http://web1:8080/cart, http://web2:8080/cart\n"));
    assertEquals("SUCCESS\n", cc.cli("undeploy", "-app", "cart", "-servers", "web2"));
    assertTrue(cc.cli("-v", "apps").contains("Active:      1\nURL:         http://web1:8080/cart\n"));
  }

  @Test
  public void updateModes() throws Exception {
    upload("shop", "1", hello("hi", null));
    upload("shop", "2", hello("hello", null, "count"));           // new field: warnings
    upload("shop", "3", hello("hello", null, "count", "total"));  // another field: warnings
    upload("shop", "4", hello("hello", "java/lang/Runnable"));    // new interface: incompatible
    assertEquals("SUCCESS\n", cc.cli("deploy", "-app", "shop", "-ver", "1"));

    // AUTO asks the server: warnings give ROLLING unless ignored, then HOTPATCH
    String out = cc.cli("-v", "update", "-app", "shop", "-ver", "2");
    assertTrue(out, out.contains("updateMode=ROLLING]\nVersion 2 activated.\n"));
    out = cc.cli("-v", "update", "-app", "shop", "-ver", "3", "-ignoreWarnings", "-servers", "web1", "-timeout", "7");
    assertTrue(out, out.contains("serverIds=[web1], timeoutSeconds=7, updateMode=HOTPATCH]\nVersion 3 activated.\n"));
    // an update goes to every server of the application
    assertTrue(lastTaskLog(), lastTaskLog().contains("Updated shop from 2 to 3 on web2 (HOTPATCH, timeout 7 s)"));

    // a forced hotpatch of incompatible changes is refused with the server's log
    assertEquals("ERROR! Critical error occurred during version update: \nCan't hotpatch shop from 3 to 4 on web1: "
        + "the changes are incompatible\nCan't hotpatch shop from 3 to 4 on web2: the changes are incompatible\n\n",
        cc.cli("update", "-app", "shop", "-ver", "4", "-mode", "HOTPATCH"));
    assertEquals(10, cc.code);
    assertEquals("3\n", cc.cli("active", "-app", "shop"));

    assertEquals("Version 4 activated.\n", cc.cli("update", "-app", "shop", "-ver", "4", "-mode", "offline", "-timeout", "5"));
    assertTrue(lastTaskLog(), lastTaskLog().contains("Updated shop from 3 to 4 on web1 (OFFLINE, timeout 5 s)"));
    assertEquals("Version 1 activated.\n", cc.cli("update", "-app", "shop", "-ver", "1", "-mode", "ROLLING"));
    assertEquals("1\n", cc.cli("active", "-app", "shop"));

    assertEquals("ERROR! Rolling restart update mode doesn't support pauseing during the update!\n",
        cc.cli("update", "-app", "shop", "-ver", "2", "-mode", "ROLLING", "-pauseMode", "PAUSED"));
    assertEquals(9, cc.code);
    out = cc.cli("update", "-app", "shop", "-ver", "2", "-mode", "SLOW");
    assertEquals(15, cc.code);
    assertTrue(out, out.contains("Update mode SLOW is not supported!"));
    assertEquals("1\n", cc.cli("active", "-app", "shop"));
  }

  @Test
  public void pauseResumeAndCancel() throws Exception {
    upload("blog", "1", hello("hi", null));
    upload("blog", "2", hello("hello", null));
    upload("blog", "3", hello("hey", null));
    assertEquals("SUCCESS\n", cc.cli("deploy", "-app", "blog", "-ver", "1"));

    String first = cc.cli("update", "-app", "blog", "-ver", "2", "-pauseMode", "MANUAL_RESUME").trim();
    String second = cc.cli("update", "-app", "blog", "-ver", "3", "-mode", "HOTPATCH", "-pauseMode", "MANUAL_RESUME").trim();
    assertTrue(first + " " + second, first.matches("\\d+") && second.matches("\\d+"));
    assertEquals(first + "\n" + second + "\n", cc.cli("list-updates"));
    assertEquals("1\n", cc.cli("active", "-app", "blog"));

    assertEquals("SUCCESS\n", cc.cli("resume", "-id", first));
    assertEquals("2\n", cc.cli("active", "-app", "blog"));
    assertEquals("SUCCESS\n", cc.cli("resume", "-id", second, "-cancel"));
    assertEquals("2\n", cc.cli("active", "-app", "blog"));
    assertEquals("", cc.cli("list-updates"));
    assertEquals("ERROR! Update " + second + " is not paused\n", cc.cli("resume", "-id", second));
    assertEquals(10, cc.code);
    assertEquals("FAILURE\n", cc.cli("resume", "-id", "999", "-cancel"));
    assertEquals(1, cc.code);

    // PAUSED waits for Enter, then resumes
    assertEquals("The current update is paused. Press enter to finish the update!\nResuming update...\n",
        cc.run(true, "\n", "-url", cc.url(), "-username", "admin", "-password", "secret",
            "update", "-app", "blog", "-ver", "3", "-pauseMode", "PAUSED"));
    assertTrue(lastTaskLog(), lastTaskLog().matches("\\[Paused before activating blog 3, Resumed, Updated blog from 2 to 3 on web1 .*"));
    assertEquals("3\n", cc.cli("active", "-app", "blog"));
  }

  @Test
  public void deployOrUpdate() throws Exception {
    assertEquals("SUCCESS\nSUCCESS\n", cc.cli("deploy-or-update", "-file", cc.war("news", "1", CLASS, hello("hi", null)).getPath(),
        "-servers", "web2", "-contextPath", "/n"));
    assertTrue(cc.cli("-v", "apps").contains("Application: news\nVersions:    1\nActive:      1\nURL:         http://web2:8080/n\n"));
    assertEquals("SUCCESS\nVersion 2 activated.\n",
        cc.cli("deploy-or-update", "-file", cc.war("news", "2", CLASS, hello("hello", null)).getPath()));
    assertEquals("2\n", cc.cli("active", "-app", "news"));
  }
}
