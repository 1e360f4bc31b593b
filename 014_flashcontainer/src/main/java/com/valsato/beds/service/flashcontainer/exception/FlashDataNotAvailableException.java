package com.valsato.beds.service.flashcontainer.exception;

/**
 * Flash data is not available
 */
public class FlashDataNotAvailableException extends Exception {
	/**
	 * Checked exception, so callers must catch or declare it when flash data is not available.
	 */
	public FlashDataNotAvailableException() {
		super();
	}

	/**
	 * @param message String
	 */
	public FlashDataNotAvailableException(final String message) {
		super(message);
	}

	/**
	 * @param cause Throwable
	 */
	public FlashDataNotAvailableException(final Throwable cause) {
		super(cause);
	}

	/**
	 * @param message String
	 * @param cause   Throwable
	 */
	public FlashDataNotAvailableException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
