package com.valsato.beds.service.ecuflash.api;

import com.valsato.beds.service.ecuflash.impl.FlashProcedureResult;

/**
 * <p>
 * This class represents a HMI or WUI flash procedure. A flash procedure is responsible for updating the firmware on a
 * single HMI or WUI.
 * </p>
 */
public interface FlashProcedure {

	enum FlashState {
		CHECKED, FLASHED, SKIPPED, FLASH_ERROR
	}

	/** Possible return codes of check method(FlashProcedures). */
	enum CheckResult {
		/**
		 * Every constant must be covered by exactly one of isPositive or isNegative; a new
		 * constant added to neither would be neither positive nor negative.
		 */
		FIRMWARE_UPDATE, FIRMWARE_EQUAL, FIRMWARE_DOWNGRADE, CONTAINER_FIRMWARE_MISSING, CONTAINER_FIRMWARE_MISMATCH;

		/**
		 * Checks if the check result is <b>positive</b>.
		 *
		 * @return boolean
		 */
		public boolean isPositive() {
			// Only these two results allow programming. FIRMWARE_EQUAL still skips the flash
			// unless it is forced.
			return this == FIRMWARE_EQUAL || this == FIRMWARE_UPDATE;
		}

		/**
		 * Checks if the check result is <b>negative</b>.
		 *
		 * @return boolean
		 */
		public boolean isNegative() {
			return this == FIRMWARE_DOWNGRADE || this == CONTAINER_FIRMWARE_MISMATCH
					|| this == CONTAINER_FIRMWARE_MISSING;
		}

	}

	/**
	 * Executes this flash programming procedure. If forceFlash is true, the flash procedure will perform a forced flash
	 * programming, even if the anticipated firmware file is already flashed on the device.
	 *
	 * @param forceFlash
	 * @return {@link FlashProcedureResult}
	 */
	FlashProcedureResult execute(boolean forceFlash);

	/**
	 * Checks if there's an update available and if there's a problem with the ECU.
	 *
	 * @return {@link FlashProcedure.CheckResult}
	 */
	FlashProcedure.CheckResult check();

	/**
	 * Add a new {@link FlashProgressListener} to the flash procedure object.
	 * 
	 * @param listener
	 */
	void addListener(FlashProgressListener listener);

	/**
	 * Removes a {@link FlashProgressListener} from the flash procedure object.
	 * 
	 * @param listener
	 */
	void removeListener(FlashProgressListener listener);

}
