/*
 * Turns an update response string into an UpdateInfo, through either parser type, and throws
 * Conflict when the result is null or carries an error or warning flag. Callers therefore get back
 * only results with neither flag set.
 */
package com.talnolio.liverebel.api.impl.update;

import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.impl.GsonParser;
import com.talnolio.liverebel.api.impl.JsonParser;
import com.talnolio.liverebel.api.update.UpdateInfo;

public class UpdateInfoHelper
{
  public static UpdateInfo getUpdateInfo(String response, GsonParser parser)
  {
    return checkForErrors(parser.fromJson(response, UpdateInfoImpl.class));
  }

  public static UpdateInfo getUpdateInfo(String response, JsonParser parser)
  {
    return checkForErrors(new UpdateInfoImpl(parser.parseJSONObject(response)));
  }

  private static UpdateInfo checkForErrors(UpdateInfo updateInfo)
  {
    if (updateInfo == null) {
      throw new Conflict("Command Center sent unparseable to UpdateInfoImpl response");
    }
    // Errors are checked before warnings, so when both flags are set the critical message is the
    // one thrown.
    if (updateInfo.isErrors()) {
      throw new Conflict("Critical error occurred during version update: \n" + updateInfo.getLog());
    }
    if (updateInfo.isWarnings()) {
      throw new Conflict("Error occurred during version update: \n" + updateInfo.getLog());
    }
    return updateInfo;
  }
}
