/*
 * Builds Application objects from deserialized deployment JSON DTOs, so callers get the interface
 * while the implementation class stays package-private.
 */
package com.talnolio.liverebel.api.deployment.application;

import com.talnolio.liverebel.util.dto.DeploymentApplicationJsonDto;

/**
 * Factory for creating Application implementations.
 * 
 */
public final class ApplicationFactory {

	private ApplicationFactory() {
	}

	/**
	 * 
	 * @param dto deserialized json back to DTO
	 * @return Application object.
	 */
	public static Application newApplication(DeploymentApplicationJsonDto dto) {
		return new ApplicationImpl(dto);
	}

}
