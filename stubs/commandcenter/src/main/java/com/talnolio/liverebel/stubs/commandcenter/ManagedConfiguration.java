/*
 * STAND-IN for the Command Center server: the managed configuration repository. Properties are kept
 * per scope directory (ConfScope.scopeDirName; a group's files under its id, the ungrouped servers'
 * under "ungrouped") in the properties file that ConfigurationContexts names for the scope. A value
 * asked for a server is looked up in the server's file, then its group and the group's ancestors
 * (or the ungrouped servers), then global; the answer says in which scope it was found. A scope's
 * repository URL is the stand-in's own address and the scope's directory. Values are encrypted with
 * AES/GCM under a key made when the stand-in starts (the random IV, then the cipher text, in Base64);
 * a value it did not encrypt is refused. Part of the stand-in described in CommandCenterStandIn.
 */
package com.talnolio.liverebel.stubs.commandcenter;

import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Reply;
import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Request;
import com.talnolio.liverebel.stubs.commandcenter.State.Group;
import com.talnolio.liverebel.stubs.commandcenter.State.Server;
import com.talnolio.liverebel.util.managedconf.api.ConfScope;
import com.talnolio.liverebel.util.managedconf.api.ConfigurationContexts;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.simple.JSONObject;

class ManagedConfiguration implements State.Handler {

  /** One scope to look in: the file's path in the repository and the name the answer gives as source. */
  private static class Scope {
    final ConfScope confScope;
    final String dir;
    final String source;

    Scope(ConfScope confScope, String dir, String source) {
      this.confScope = confScope;
      this.dir = dir;
      this.source = source;
    }

    String file(ConfigurationContexts context) {
      return dir + "/" + context.fileName(confScope, source);
    }
  }

  private final State state;
  /** path in the repository to the properties in it */
  final Map<String, Properties> files = new LinkedHashMap<String, Properties>();
  private final SecretKey key;

  ManagedConfiguration(State state) {
    this.state = state;
    try {
      key = KeyGenerator.getInstance("AES").generateKey();
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public Reply answer(Request req, String[] p) {
    if (req.path.equals("managedconf/encryptProperty") || req.path.equals("managedconf/decryptProperty")) {
      return crypt(req.path.endsWith("encryptProperty"), req.required("value"));
    }
    if (req.path.equals("managedconf/getGlobalConfRepoUrl") || req.path.equals("managedconf/getServerGroupConfRepoUrl")) {
      boolean global = req.path.endsWith("GlobalConfRepoUrl");
      JSONObject result = new JSONObject();
      result.put("url", state.address + "/" + scopes(global ? ConfScope.GLOBAL : ConfScope.SERVER_GROUPS,
          req.param("groupId"), true).get(0).dir + "/");
      return State.ok(result);
    }
    if (!req.path.equals("managedconf/setProperty") && !req.path.equals("managedconf/getProperty")) {
      return null;
    }
    String propName = req.required("propName");
    ConfigurationContexts context = ConfigurationContexts.valueOf(req.required("context"));
    List<Scope> scopes;
    try {
      scopes = scopes(ConfScope.valueOf(req.required("confScope")), req.param("scopeName"),
          Boolean.parseBoolean(req.param("scopeNameIsGroupId")));
    } catch (Reply notFound) {
      JSONObject error = new JSONObject();
      error.put("status", "ERROR");
      error.put("message", notFound.body);
      return State.ok(error);
    }
    JSONObject result = new JSONObject();
    if (req.path.equals("managedconf/setProperty")) {
      String file = scopes.get(0).file(context);
      Properties props = files.get(file);
      if (props == null) {
        files.put(file, props = new Properties());
      }
      if (req.param("value") == null) {
        props.remove(propName);
      } else {
        props.setProperty(propName, req.param("value"));
      }
      result.put("status", "OK");
      return State.ok(result);
    }
    result.put("name", propName);
    for (Scope scope : scopes) {
      Properties props = files.get(scope.file(context));
      String name = props == null ? null : matching(props, propName);
      if (name != null) {
        result.put("name", name);
        result.put("value", props.getProperty(name));
        result.put("confScope", scope.confScope.name());
        result.put("source", scope.source);
        break;
      }
    }
    return State.ok(result);
  }

  private Reply crypt(boolean encrypt, String value) {
    JSONObject result = new JSONObject();
    try {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      if (encrypt) {
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] plain = value.getBytes(StandardCharsets.UTF_8);
        byte[] iv = cipher.getIV();
        byte[] encrypted = Arrays.copyOf(iv, iv.length + cipher.getOutputSize(plain.length));
        cipher.doFinal(plain, 0, plain.length, encrypted, iv.length);
        result.put("value", Base64.getEncoder().encodeToString(encrypted));
      } else {
        byte[] encrypted = Base64.getDecoder().decode(value);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, encrypted, 0, 12));
        result.put("value", new String(cipher.doFinal(encrypted, 12, encrypted.length - 12), StandardCharsets.UTF_8));
      }
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      result.put("status", "ERROR");
      result.put("message", "The value was not encrypted by this Command Center");
    }
    return State.ok(result);
  }

  /** The first property whose name is the one asked or matches it as a regular expression. */
  private static String matching(Properties props, String regex) {
    if (props.containsKey(regex)) {
      return regex;
    }
    for (String name : props.stringPropertyNames()) {
      if (name.matches(regex)) {
        return name;
      }
    }
    return null;
  }

  /** The scope named and those its values fall back to, nearest first. */
  private List<Scope> scopes(ConfScope confScope, String scopeName, boolean scopeNameIsGroupId) {
    List<Scope> result = new ArrayList<Scope>();
    Long groupId = null;
    if (confScope == ConfScope.SERVERS) {
      Server s = state.server(scopeName);
      result.add(new Scope(ConfScope.SERVERS, ConfScope.SERVERS.scopeDirName, s.name));
      for (Group g : state.groups.values()) {
        if (g.serverIds.contains(s.id)) {
          groupId = g.id;
        }
      }
    } else if (confScope == ConfScope.SERVER_GROUPS && scopeName != null) {
      Group g = state.group(scopeName);
      if (scopeNameIsGroupId && !g.id.toString().equals(scopeName)) {
        throw new Reply(404, "Server group with id " + scopeName + " not found");
      }
      groupId = g.id;
    }
    if (confScope != ConfScope.GLOBAL) {
      if (groupId == null) {
        result.add(new Scope(ConfScope.SERVER_GROUPS, ConfScope.SERVER_GROUPS.scopeDirName + "/ungrouped", null));
      }
      for (Long id = groupId; id != null; id = state.groups.get(id).parentId) {
        Group g = state.groups.get(id);
        result.add(new Scope(ConfScope.SERVER_GROUPS, ConfScope.SERVER_GROUPS.scopeDirName + "/" + g.id, g.name));
      }
    }
    result.add(new Scope(ConfScope.GLOBAL, ConfScope.GLOBAL.scopeDirName, null));
    return result;
  }
}
