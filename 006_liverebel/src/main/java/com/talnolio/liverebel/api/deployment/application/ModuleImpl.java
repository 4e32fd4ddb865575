/*
 * Shared base for module implementations that stores only the module type, either given directly
 * by factory code or copied from the type field of a module DTO.
 */
package com.talnolio.liverebel.api.deployment.application;

import com.talnolio.liverebel.util.dto.ModuleJsonDto;

/**
 * Base class for shared properties internal use
 */
abstract class ModuleImpl implements Module {

    private final ModuleJsonDto.ModuleType type;

    ModuleImpl(ModuleJsonDto.ModuleType type) {
        this.type = type;
    }

    /**
     * Constructor for java api internal use
     * 
     * @param dto REST JSON DTO
     */
    ModuleImpl(ModuleJsonDto dto) {
        this.type = dto.type;
    }

    @Override
    public ModuleJsonDto.ModuleType getType() {
        return type;
    }
}
