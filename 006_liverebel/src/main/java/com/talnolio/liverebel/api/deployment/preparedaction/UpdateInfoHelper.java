package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.impl.GsonParser;
import com.talnolio.liverebel.api.impl.JsonParser;
import com.talnolio.liverebel.api.impl.update.UpdateInfoImpl;
import com.talnolio.liverebel.api.update.UpdateInfo;

public class UpdateInfoHelper {
  /**
   * Converts from a string based on JSON output and mirrors errors as {@link Conflict} exception.
   */
  public static UpdateInfo getUpdateInfo(String response, GsonParser parser) {
    UpdateInfo updateInfo = parser.fromJson(response, UpdateInfoImpl.class);
    if (updateInfo == null) {
      throw new Conflict("No update information received during version update: \n" + response);
    }
    return checkForErrors(updateInfo);
  }

  /**
   * Converts from a string based on JSON output and mirrors errors as {@link Conflict} exception.
   */
  public static UpdateInfo getUpdateInfo(String response, JsonParser parser) {
    return checkForErrors(new UpdateInfoImpl(parser.parseJSONObject(response)));
  }

  /**
   * Checks that {@link UpdateInfo} does not contain errors or warnings, if so mirrors these as {@link Conflict} exception.
   */
  private static UpdateInfo checkForErrors(UpdateInfo updateInfo) {
    // Errors are checked before warnings, so when both are set the message reports a critical
    // error. Warnings alone also raise Conflict.
    if (updateInfo.isErrors()) {
      throw new Conflict("Critical error occurred during version update: \n" + updateInfo.getLog());
    } else if (updateInfo.isWarnings()) {
      throw new Conflict("Error occurred during version update: \n" + updateInfo.getLog());
    }
    return updateInfo;
  }
}
