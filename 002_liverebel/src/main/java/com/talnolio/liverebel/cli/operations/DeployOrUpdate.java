/*
 * Uploads an archive, optionally uploads a metadata file for it, and then either deploys or
 * updates it depending on whether the application already has active versions. When -app or -ver
 * is given, OverrideLiveRebelXmlUtil first produces a new archive that replaces the file field.
 * The finally block deletes that new archive whether or not the upload, deploy or update
 * succeeded. The application and version used after the upload come from the upload result, not
 * from the options.
 */
package com.talnolio.liverebel.cli.operations;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.UploadInfo;
import com.talnolio.liverebel.cli.Operation;
import com.talnolio.liverebel.cli.model.PauseMode;
import com.talnolio.liverebel.util.OverrideLiveRebelXmlUtil;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

@Parameters(commandDescription="Take an application archive and deploys it to servers if it doesn't exist yet or updates the servers to the version in the archive if it does. Meant mainly for automated tools or scripts.")
public class DeployOrUpdate implements Operation {

  @Parameter(names="-file", description="path of the file to be uploaded", required=true)
  public File file;

  @Parameter(names="-servers", description="comma-separated servers ids or names for update")
  public String serversDesc;
  public List<String> servers;

  @Parameter(names="-contextPath", description="application context path")
  public String ctxPath;

  @Parameter(names="-timeout", description="timeout (in seconds) for: (1) waiting current requests to finish (mode: HOTPATCH); (2) waiting for session drain to finish (mode: ROLLING); (3) waiting for current socket connections to close (mode: OFFLINE)")
  public Integer timeout;

  @Parameter(names="-mode", description="update mode: AUTO (default), HOTPATCH, ROLLING, OFFLINE")
  public String mode = "AUTO";

  @Parameter(names="-ignoreWarnings", description="if -mode is not specified this flag shows if you want to use HOTPATCH update when update is compatible-with-warnings")
  public boolean autoModeIgnoreWarnings = false;

  @Parameter(names="-app", description="The new application name, put into liverebel.xml, overrides if liverebel.xml exists or creates a new xml with the specified value", required=false)
  public String app;

  @Parameter(names="-ver", description="The new version number, put into liverebel.xml, overrides if liverebel.xml exists or creates a new xml with the specified value", required=false)
  public String ver;

  @Parameter(names="-metadata", description="path of the metadata file associated with this version, will be viewable later", required=false)
  public File meta;

  @Override
  public void perform(CommandCenter center) throws Exception {
    // Records whether file now points at the rewritten copy. Only that copy is deleted at the end,
    // and the user's own archive never is.
    Boolean tempFileCreated = false;
    if (app != null || ver != null) {
      file = OverrideLiveRebelXmlUtil.overrideOrCreateXML(file, app, ver);
      tempFileCreated = true;
    }
    try {
      boolean verbose = center.getVerbose();

      UploadInfo info = Upload.performUpload(center, file);
      // These locals shadow the app and ver fields. From here on, the names come from the upload
      // result, even when options were used to override them.
      String app = info.getApplicationId();
      String ver = info.getVersionId();
      if (meta != null) {
        // Upload associated metadata file
        Upload.uploadMetadata(center, meta, app, ver);
      }

      // Deploy or update
      boolean doDeploy = center.getApplication(app).getActiveVersions().size() == 0;
      // With no active versions, the application is deployed using contextPath and servers.
      // Otherwise it is updated using servers, timeout, mode and ignoreWarnings, always with pause
      // mode NO_PAUSE.
      if (doDeploy) {
        Deploy.performDeploy(center, app, ver, this.ctxPath, this.serversDesc);
      } else {
        Update.performUpdate(center, verbose, app, ver, this.serversDesc, this.timeout, this.mode, PauseMode.NO_PAUSE.name(), this.autoModeIgnoreWarnings);
      }
    } finally {
      if (tempFileCreated) {
        FileUtils.deleteQuietly(file);
      }
    }
  }

}
