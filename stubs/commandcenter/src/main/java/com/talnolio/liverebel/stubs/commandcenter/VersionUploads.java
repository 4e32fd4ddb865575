/*
 * STAND-IN for the Command Center server: version listings, versions uploaded as a diff against the
 * listing of a version the server has (patched with the project's own ZipSimpleDiffUtil), and
 * temporary files. Part of the stand-in described in CommandCenterStandIn; the applications and
 * versions are those of State (binary diffs: VersionsAndFailover).
 */
package com.talnolio.liverebel.stubs.commandcenter;

import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Reply;
import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Request;
import com.talnolio.liverebel.stubs.commandcenter.State.App;
import com.talnolio.liverebel.stubs.commandcenter.State.Version;
import com.talnolio.liverebel.util.LiveRebelXml;
import com.talnolio.liverebel.util.diff.simple.VersionListing;
import com.talnolio.liverebel.util.diff.simple.VersionListingResource;
import com.talnolio.liverebel.util.diff.simple.ZipSimpleDiffUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONObject;

class VersionUploads implements State.Handler {

  private final State state;
  /** Files uploaded for later requests, by the reference handed out. */
  final Map<String, byte[]> tmpFiles = new LinkedHashMap<String, byte[]>();

  VersionUploads(State state) {
    this.state = state;
  }

  @Override
  public Reply answer(Request req, String[] p) {
    String path = req.path;
    if (p.length == 4 && p[0].equals("apps") && p[3].equals("listing")) {
      return State.ok(listing(state.app(p[1]), p[2]));
    }
    if (path.equals("apps/upload-simple-diff")) {
      return State.ok(uploadDiff(req));
    }
    if (path.equals("Uploads/uploadTmpFile")) {
      byte[] file = req.files.get("file");
      if (file == null) {
        throw new Reply(400, "No file uploaded");
      }
      String ref = "tmp-" + (tmpFiles.size() + 1);
      tmpFiles.put(ref, file);
      return State.ok(ref);
    }
    return null;
  }

  /** The entries of a version with their CRCs, as VersionListing reads them. */
  private JSONObject listing(App app, String versionId) {
    Version v = state.version(app, versionId);
    File f = State.tmp(v.archive, null);
    try {
      VersionListing listing = VersionListing.createFrom(new LiveRebelXml(app.id, v.id, null), f);
      JSONObject resources = new JSONObject();
      for (VersionListingResource r : listing.getResources().values()) {
        JSONObject o = new JSONObject();
        o.put("path", r.getPath());
        o.put("isDirectory", r.isDirectory());
        if (!r.isDirectory()) {
          o.put("crc", r.getCrc());
        }
        resources.put(r.getPath(), o);
      }
      JSONObject result = new JSONObject();
      result.put("applicationId", app.id);
      result.put("versionId", v.id);
      result.put("resources", resources);
      return result;
    } catch (IOException e) {
      throw new Reply(500, e.toString());
    } finally {
      f.delete();
    }
  }

  /**
   * Patches the version the diff was made against into the new version and keeps it as uploaded;
   * its ids are those of the liverebel.xml in the result.
   */
  private JSONObject uploadDiff(Request req) {
    App app = state.app(req.required("appId"));
    Version from = state.version(app, req.required("from"));
    byte[] diff = req.files.get("diff");
    if (diff == null) {
      throw new Reply(400, "No diff uploaded");
    }
    File base = State.tmp(from.archive, null);
    File patch = State.tmp(diff, null);
    File result = State.tmp(new byte[0], null);
    try {
      ZipSimpleDiffUtil.patch(base, patch, result);
      byte[] archive = Files.readAllBytes(result.toPath());
      String name = req.param("originalArchiveName") == null ? from.archiveName : req.param("originalArchiveName");
      LiveRebelXml xml = State.liveRebelXml(archive, name);
      if (xml == null || !app.id.equals(xml.getApplicationId())
          || (req.param("verId") != null && !req.param("verId").equals(xml.getVersionId()))) {
        throw new Reply(409, "The patched archive's liverebel.xml does not name " + app.id + " " + req.param("verId"));
      }
      return state.addVersion(app, xml.getVersionId(), archive, name);
    } catch (IOException | RuntimeException e) {
      if (e instanceof Reply) {
        throw (Reply) e;
      }
      throw new Reply(409, "The diff does not apply to version " + from.id + " of " + app.id + ": " + e);
    } finally {
      base.delete();
      patch.delete();
      result.delete();
    }
  }
}
