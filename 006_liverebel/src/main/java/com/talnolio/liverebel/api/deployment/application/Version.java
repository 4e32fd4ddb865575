package com.talnolio.liverebel.api.deployment.application;

import java.util.List;

/**
 * Interface representing one application version.
 * Contains information about modules of this version.
 * 
 */
public interface Version {

    /**
     * @return version ID (not a {@linkplain Long}!)
     */
    String getVersionId();

    /**
     * @return application modules for this version.
     */
    List<Module> getModules();
}
