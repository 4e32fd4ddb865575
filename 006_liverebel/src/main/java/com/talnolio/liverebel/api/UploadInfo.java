/*
 * The application id and version id that an upload produced.
 */
package com.talnolio.liverebel.api;

public interface UploadInfo {
  String getApplicationId();

  String getVersionId();
}
