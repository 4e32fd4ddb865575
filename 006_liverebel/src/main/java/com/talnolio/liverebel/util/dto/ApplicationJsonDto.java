/*
 * Immutable description of an application: its id is held by BaseJsonDto, alongside a type string
 * and a versions list that is never null.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Collections;
import java.util.List;

public class ApplicationJsonDto extends BaseJsonDto {

  public final String type;
  public final List<VersionJsonDto> versions;

  public ApplicationJsonDto(String id, String type, List<VersionJsonDto> versions) {
    super(id);
    this.type = type;
    this.versions = null == versions ? Collections.<VersionJsonDto>emptyList() : Collections.unmodifiableList(versions);
  }

}
