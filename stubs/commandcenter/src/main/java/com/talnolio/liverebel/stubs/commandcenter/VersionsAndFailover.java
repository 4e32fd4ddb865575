/*
 * STAND-IN for the Command Center server: the comparison of two versions (the project's own diff
 * engine, sent as the serialized result in Base64 text), version metadata, uploads of the
 * difference from an earlier version (rebuilt with the project's ZipDiffUtil) and the failover
 * registration and synchronisation. Part of the stand-in described in CommandCenterStandIn.
 */
package com.talnolio.liverebel.stubs.commandcenter;

import com.talnolio.liverebel.api.impl.DiffResultImpl;
import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Reply;
import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Request;
import com.talnolio.liverebel.stubs.commandcenter.State.App;
import com.talnolio.liverebel.stubs.commandcenter.State.Version;
import com.talnolio.liverebel.util.LiveRebelXml;
import com.talnolio.liverebel.util.ZipDiffUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.json.simple.JSONObject;

class VersionsAndFailover implements State.Handler {

  private final State state;
  /** the primary Command Center this one is the failover of, once registered */
  String primaryUrl;
  int syncIntervalMinutes;
  String primaryUser;
  Long lastSync;

  VersionsAndFailover(State state) {
    this.state = state;
  }

  @Override
  public Reply answer(Request req, String[] p) {
    String path = req.path;
    if (path.equals("apps/compare")) {
      App app = state.app(req.required("applicationId"));
      return State.ok(serialize(new DiffResultImpl(state.deployments.compare(app, req.required("version1"),
          req.required("version2")), Boolean.parseBoolean(req.param("diffList")))));
    }
    if (path.equals("apps/uploadTrace")) {
      Version version = state.version(state.app(req.required("applicationId")), req.required("versionId"));
      byte[] file = req.files.get("file");
      if (file == null) {
        throw new Reply(400, "No file uploaded");
      }
      boolean replaced = version.metadata != null;
      version.metadata = new String(file, StandardCharsets.UTF_8);
      return State.ok(String.valueOf(replaced));
    }
    if (path.equals("apps/getTrace")) {
      Version version = state.version(state.app(req.required("applicationId")), req.required("versionId"));
      if (version.metadata == null) {
        throw new Reply(404, "Version " + version.id + " has no metadata");
      }
      return State.ok(version.metadata);
    }
    if (path.equals("apps/upload-diff")) {
      return State.ok(uploadDiff(state.app(req.required("appId")), req.required("from"), req.files.get("diff"),
          req.param("originalArchiveName")));
    }
    if (path.equals("failover/register")) {
      primaryUrl = req.required("commandCenterUrl");
      syncIntervalMinutes = Integer.parseInt(req.required("syncIntervalMinutes"));
      primaryUser = req.param("user");
      return State.ok("true");
    }
    if (path.equals("failover/checkPrimaryAlive")) {
      return State.ok(String.valueOf(primaryAlive()));
    }
    if (path.equals("failover/sync")) {
      if (!primaryAlive()) {
        throw new Reply(409, "Primary Command Center " + primaryUrl + " is not reachable");
      }
      lastSync = System.currentTimeMillis();
      return State.ok(String.valueOf(lastSync));
    }
    if (path.equals("failover/lastSyncTime")) {
      if (lastSync == null) {
        throw new Reply(404, "No failover synchronisation has been made");
      }
      return State.ok(String.valueOf(lastSync));
    }
    return null;
  }

  /** Rebuilds the new version from the version it was made from and the difference. */
  private JSONObject uploadDiff(App app, String from, byte[] diff, String originalName) {
    Version base = state.version(app, from);
    if (diff == null) {
      throw new Reply(400, "No diff uploaded");
    }
    try {
      File dir = Files.createTempDirectory("cc-diff").toFile();
      try {
        File baseFile = new File(dir, "base.zip");
        File diffFile = new File(dir, "upload.diff");
        File result = new File(dir, "result.zip");
        Files.write(baseFile.toPath(), base.archive);
        Files.write(diffFile.toPath(), diff);
        ZipDiffUtil.patch(baseFile, diffFile, result, dir);
        byte[] archive = Files.readAllBytes(result.toPath());
        String name = base.archiveName != null ? base.archiveName : originalName;
        LiveRebelXml xml = State.liveRebelXml(archive, name);
        if (xml == null || !app.id.equals(xml.getApplicationId()) || xml.getVersionId() == null) {
          throw new Reply(409, "The rebuilt archive has no liverebel.xml of application " + app.id);
        }
        return state.addVersion(app, xml.getVersionId(), archive, name);
      } finally {
        for (File f : dir.listFiles()) {
          f.delete();
        }
        dir.delete();
      }
    } catch (IOException e) {
      throw new Reply(500, e.toString());
    } catch (RuntimeException e) {
      if (e instanceof Reply) {
        throw e;
      }
      throw new Reply(409, "The diff can't be applied to version " + from + " of " + app.id + ": " + e.getMessage());
    }
  }

  /** Whether the registered primary accepts connections at its host and port. */
  private boolean primaryAlive() {
    if (primaryUrl == null) {
      throw new Reply(409, "This Command Center is not registered as a failover");
    }
    URI uri = URI.create(primaryUrl);
    int port = uri.getPort() != -1 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress(uri.getHost(), port), 2000);
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  private static String serialize(Object o) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
        out.writeObject(o);
      }
      return Base64.getEncoder().encodeToString(bytes.toByteArray());
    } catch (IOException e) {
      throw new Reply(500, e.toString());
    }
  }
}
