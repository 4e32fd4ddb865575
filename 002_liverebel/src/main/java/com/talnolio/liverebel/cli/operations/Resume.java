/*
 * Resumes or cancels a paused update identified by the required -id option. SUCCESS is printed
 * when the CommandCenter returns a non-null result.
 */
package com.talnolio.liverebel.cli.operations;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.cli.Exit;
import com.talnolio.liverebel.cli.Operation;
import com.talnolio.liverebel.cli.util.Return;

@Parameters(commandDescription="resumes an update of the application")
public class Resume implements Operation {
  
  @Parameter(names="-id", required=true, description="ID of the update operation to resume")
  public Long updateId;
  
  @Parameter(names="-cancel", description="Cancel this update")
  public boolean cancel;
  
  @Override
  public void perform(CommandCenter center) throws Exception {
    boolean success = false;
    // -cancel selects cancelUpdate instead of resumeUpdate. A null result from either prints
    // FAILURE and ends with Exit code 1.
    if (cancel) {
      success = center.cancelUpdate(updateId) != null;
    }
    else {
      success = center.resumeUpdate(updateId) != null;
    }
    
    if (success) {
      System.out.println(Return.SUCCESS);
    }
    else {
      System.out.println(Return.FAILURE);
      // The same message is used whether the resume or the cancel failed.
      throw new Exit(1, new RuntimeException("There is no paused update with id = " + updateId));
    }
  }
  
}
