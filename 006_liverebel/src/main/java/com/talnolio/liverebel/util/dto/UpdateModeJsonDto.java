/*
 * Describes an update mode by name, with short and long descriptions, single-server support, a
 * default timeout and the application types it applies to. It has no id of its own: both
 * constructors pass null to BaseJsonDto.
 */
package com.talnolio.liverebel.util.dto;

import com.talnolio.liverebel.util.LiveApplicationUtil.ApplicationType;

import java.util.Collections;
import java.util.List;

public class UpdateModeJsonDto extends BaseJsonDto {

  public final String name;
  public final String description;
  public final String longDescription;
  public final Boolean singleServerSupported;
  public final Long defaultTimeout;
  public final List<ApplicationType> appTypes;

  public UpdateModeJsonDto(String name, String description, String longDescription, Boolean singleServerSupported, Long defaultTimeout, List<ApplicationType> appTypes) {
    super(null);
    this.name = name;
    this.description = description;
    this.longDescription = longDescription;
    this.singleServerSupported = singleServerSupported;
    this.defaultTimeout = defaultTimeout;
    this.appTypes = null == appTypes ? Collections.<ApplicationType>emptyList() : Collections.unmodifiableList(appTypes);
  }

  /**
   * Name-only form: the other nullable fields stay null and appTypes is empty, matching what the
   * full constructor gives for a null list.
   */
  public UpdateModeJsonDto(String name) {
    super(null);
    this.name = name;
    this.description = null;
    this.longDescription = null;
    this.singleServerSupported = null;
    this.defaultTimeout = null;
    this.appTypes = Collections.<ApplicationType>emptyList();
  }
}
