/*
 * Abstract base for modules that stores only the module type, set by a subclass or copied from a
 * module DTO.
 */
package com.talnolio.liverebel.api.deployment.application;

import com.talnolio.liverebel.util.dto.ModuleJsonDto;

/**
 * Default implementation for {@link Module}
 */
abstract class ModuleImpl implements Module {

	private final ModuleJsonDto.ModuleType type;

	ModuleImpl(ModuleJsonDto.ModuleType type) {
		this.type = type;
	}

	ModuleImpl(ModuleJsonDto dto) {
		this.type = dto.type;
	}

	@Override
	public ModuleJsonDto.ModuleType getType() {
		return type;
	}

}
