/*
 * A named deployment with its application entries and the state of a release task: whether one is
 * running, its description and its id.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Collections;
import java.util.List;

public class DeploymentJsonDto extends BaseJsonDto {

    public final String name;
    public final List<DeploymentApplicationJsonDto> deploymentApplications;
    public final boolean isReleaseTaskRunning;
    public final String releaseTaskDescription;
    /**
     * The id is boxed, so it can be null.
     */
    public final Long releaseTaskId;

    public DeploymentJsonDto(
            String id,
            String name,
            List<DeploymentApplicationJsonDto> deploymentApplications,
            boolean isReleaseTaskRunning,
            String releaseTaskDescription,
            Long releaseTaskId) {
        super(id);
        this.name = name;
        // Null becomes an empty list; otherwise a read-only view of the caller's list is kept.
        this.deploymentApplications = null == deploymentApplications ?
                Collections.<DeploymentApplicationJsonDto>emptyList() :
                Collections.unmodifiableList(deploymentApplications);
        this.isReleaseTaskRunning=isReleaseTaskRunning;
        this.releaseTaskDescription = releaseTaskDescription;
        this.releaseTaskId = releaseTaskId;
    }
}
