/*
 * Parses a JSON response string into an UpdateInfo through the injected parser, then rejects the
 * result unless it parsed and reports neither errors nor warnings. Callers receive either an
 * update result with no error or warning flags, or a Conflict carrying the update log.
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.update.UpdateInfo;
import com.talnolio.liverebel.api.impl.update.UpdateInfoImpl;
import com.talnolio.liverebel.api.impl.GsonParser;

public class UpdateInfoDeserializer {

  private final GsonParser parser;

  public UpdateInfoDeserializer(GsonParser parser) {
    this.parser = parser;
  }

  public UpdateInfo getUpdateInfo(String response) {
    return checkForErrors(parser.fromJson(response, UpdateInfoImpl.class));
  }

  /**
   * Checks run in order: null, then errors, then warnings. Both flag branches throw, so a result
   * with only warnings is rejected just like one with errors; the two differ only in their message
   * text.
   */
  private static UpdateInfo checkForErrors(UpdateInfo updateInfo) {
    if (updateInfo == null) {
      throw new Conflict("Command Center sent unparseable to UpdateInfoImpl response");

    } else if (updateInfo.isErrors()) {
      throw new Conflict("Critical error occurred during version update: \n" + updateInfo.getLog());

    } else if (updateInfo.isWarnings()) {
      throw new Conflict("Error occurred during version update: \n" + updateInfo.getLog());
    }
    return updateInfo;
  }



}
