package com.talnolio.liverebel.api.deployment.application;

import com.talnolio.liverebel.util.dto.ModuleJsonDto;

/**
 * Base interface for application modules, such as database or static content modules.
 * 
 */
public interface Module {

    /**
     * 
     * @return the type of the module
     */
    ModuleJsonDto.ModuleType getType();
}
