package com.talnolio.liverebel.cli.operations;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.cli.Operation;
import com.talnolio.liverebel.cli.util.Return;

import java.io.File;

@Parameters(commandDescription="set artifact metadata for given version")
public class SetMeta implements Operation {

  @Parameter(names="-file", description="path of the metadata file to be uploaded", required=true)
  public File file;

  @Parameter(names="-app", description="application name", required=true)
  public String app;

  @Parameter(names="-ver", description="specific application version to set metadata to", required=true)
  public String ver;

  @Override
  public void perform(CommandCenter center) throws Exception {
    // Failures are not caught here. Any exception from the upload propagates unchanged and SUCCESS
    // is not printed. Upload.uploadMetadata prints SUCCESS itself unless verbose.
    Upload.uploadMetadata(center, file, app, ver);
    if (center.getVerbose()) System.out.println(Return.SUCCESS);
  }

}
