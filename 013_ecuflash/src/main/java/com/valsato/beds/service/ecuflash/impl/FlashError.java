/*
 * Carries one flash failure as a value: the error type together with the component and progress
 * type it occurred in. Instances are read by getters, and no setter is shown.
 */
package com.valsato.beds.service.ecuflash.impl;

import com.valsato.ebike.common.configuration.ComponentType;

public class FlashError {

    private FlashErrorType errorType;
	private final ComponentType componentType;
    private final BaseFlashProcedure.FlashProgressType progressType;

	/**
	 * The arguments are the component type first and the error type second, stored as given.
	 */
	public FlashError(ComponentType compType, FlashErrorType errorType, BaseFlashProcedure.FlashProgressType type) {
        this.errorType = errorType;
		this.componentType = compType;
		this.progressType = type;
	}

	public ComponentType getComponentType() {
		return componentType;
	}

	public FlashErrorType getErrorType() {
		return errorType;
	}

	public BaseFlashProcedure.FlashProgressType getProgressType() {
		return progressType;
	}

	@Override
	public String toString() {
        return "FlashError: componentType=" + componentType + ", errorType=" + errorType + ", progressType" + progressType;
	}
}
