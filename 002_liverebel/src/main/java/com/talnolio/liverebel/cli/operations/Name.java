/*
 * Prints the application id from the liverebel.xml found inside the archive named by -file.
 * getLiveRebelXml looks first under WEB-INF/classes, then at the archive root, and parses
 * whichever entry it finds first.
 */
package com.talnolio.liverebel.cli.operations;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.cli.Operation;
import com.talnolio.liverebel.util.LiveRebelXml;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;

import org.zeroturnaround.zip.ZipUtil;

@Parameters(commandDescription="extracts the application name from the archive")
public class Name implements Operation {
  @Parameter(names="-file", description="path of the file to be used", required=true)
  public File file;
  
  @SuppressFBWarnings(value="DM_EXIT", justification="intentional exit")
  @Override
  public void perform(CommandCenter center) throws Exception {
    if (!file.exists()) {
      // A missing file stops the JVM immediately with status 1 instead of throwing, so callers
      // receive no exception.
      System.out.println("Unable to find the file specified. Exiting.");System.exit(1);
    }
    LiveRebelXml myXml = getLiveRebelXml();
    System.out.println(myXml.getApplicationId());
  }
  
  @SuppressFBWarnings(value="DM_EXIT", justification="intentional exit")
  public LiveRebelXml getLiveRebelXml() {
    byte[] fileEntry = ZipUtil.unpackEntry(file, "WEB-INF/classes/liverebel.xml");
    if (fileEntry == null) {
      fileEntry = ZipUtil.unpackEntry(file, "liverebel.xml");
      if (fileEntry == null) {
        // If neither entry exists, the JVM exits with status 1, so parse is never reached with a
        // null entry.
        System.out.println("No liverebel.xml file found in the archive. Exiting.");System.exit(1);
      }
    }
    LiveRebelXml myXml = LiveRebelXml.parse(fileEntry);
    return myXml;
  }
}
