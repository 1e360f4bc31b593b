package com.valsato.beds.service.ecuflash.api;

import com.valsato.beds.service.ecuflash.impl.BaseFlashProcedure;
import com.valsato.beds.service.ecuflash.impl.BaseFlashProcedure.FlashProgressType;
import com.valsato.beds.service.ecuflash.impl.FlashErrorType;
import com.valsato.ebike.common.configuration.ComponentType;

/**
 * <p>
 * This interface allows you to react to the progress of the DART2 internal flash procedures. Whenever a
 * FlashProcedure is performed, this class receives updates on the current progress percentages as well as any
 * potentially occured errors. The user must add themself via the flash procedure's {@code addListener} to the flash
 * procedure object.
 * </p>
 */
public interface FlashProgressListener {

	/**
	 * This method is called whenever the progress of a {@link BaseFlashProcedure} has changed.
	 *
	 * @param progressType
	 *            the {@link FlashProgressType} which describes the current internal procedure
	 * @param component
	 *            the {@link ComponentType} of the flashed component
	 * @param progressPercentage
	 *            progress percentage which ranges from 0-100
	 * @param info
	 *            additional info
	 */
	void onFlashProgressChanged(FlashProgressType progressType, ComponentType component, int progressPercentage,
			String info);

	/**
	 * This method is called whenever an error occurs during a flash procedure. The error type is passed as a
	 * {@link FlashErrorType} together with the current {@link FlashProgressType} and the {@link ComponentType}.
	 * 
	 * @param error
	 *            The {@link FlashErrorType} which describes the error
	 * @param progressType
	 *            the {@link FlashProgressType} which describes the current internal procedure
	 * @param component
	 *            the {@link ComponentType} of the flashed component
	 * @param info
	 *            additional info
	 */
	void onFlashError(FlashErrorType error, FlashProgressType progressType, ComponentType component, String info);

}
