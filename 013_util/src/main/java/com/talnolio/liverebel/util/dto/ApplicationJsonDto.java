/*
 * An application record with its type, deployer type and versions.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Collections;
import java.util.List;

public class ApplicationJsonDto extends BaseJsonDto {

    public final String type;
    public final String deployerType;
    public final List<VersionJsonDto> versions;

    public ApplicationJsonDto(String id, String type, String deployerType, List<VersionJsonDto> versions) {
        super(id);
        this.type = type;
        this.deployerType = deployerType;
        // Null versions become an empty list. Otherwise this keeps a read-only view of the
        // caller's list, which still shows later changes made to that list.
        this.versions = null == versions ? Collections.<VersionJsonDto>emptyList() : Collections.unmodifiableList(versions);
    }
}
