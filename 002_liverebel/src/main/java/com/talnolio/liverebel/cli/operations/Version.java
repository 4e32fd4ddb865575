/*
 * Prints the version id from the liverebel.xml inside an archive. It looks first in the web
 * application location, WEB-INF/classes, and then at the archive root, as in an EAR. A missing
 * file or descriptor prints a message and ends the JVM with status 1 instead of throwing.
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

@Parameters(commandDescription = "extracts the application version from the archive")
public class Version implements Operation {

  @Parameter(names = "-file", description = "path of the file to be used", required = true)
  public File file;

  @SuppressFBWarnings(value = "DM_EXIT", justification = "intentional exit")
  @Override
  public void perform(CommandCenter command) throws Exception {
	  if (!file.exists()) {
		  System.out.println("Unable to find the file specified. Exiting.");
		  // System.exit ends the process here, so the code below never runs with a missing file.
		  System.exit(1);
	  }
	  
	  // First look for web app
	  byte[] fileEntry = ZipUtil.unpackEntry(file, "WEB-INF/classes/liverebel.xml");
	  // ZipUtil.unpackEntry returns null when the archive has no such entry, which triggers the
	  // fallback to the root path.
	  if (fileEntry == null) {
		  // Assume it's an EAR
		  fileEntry = ZipUtil.unpackEntry(file, "liverebel.xml");
		  if (fileEntry == null) {
			  System.out.println("No liverebel.xml file found in the archive. Exiting.");
			  System.exit(1);
		  }
	  }
	  
	  // By here fileEntry holds the descriptor bytes from one of the two paths.
	  LiveRebelXml myXml = LiveRebelXml.parse(fileEntry);
	  System.out.println(myXml.getVersionId());
  }
}
