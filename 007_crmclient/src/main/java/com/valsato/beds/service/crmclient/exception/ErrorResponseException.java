package com.valsato.beds.service.crmclient.exception;

import java.io.File;

/**
 * Checked exception carrying a server error code, message and file. super() sets no message, so
 * getMessage() returns null; read getErrorMessage() instead.
 */
public class ErrorResponseException extends Exception{
	
	private final String errorCodeValue;
	private final String errorMessage;
	private final File file;

	/**
	 * @param errorCodeValue
	 * @param errorMessage
	 * @param file
	 */
	public ErrorResponseException(String errorCodeValue, String errorMessage, File file) {
		super();
		this.errorCodeValue = errorCodeValue;
		this.errorMessage = errorMessage;
		this.file = file;
	}

	/**
	 * @return the errorCodeValue
	 */
	public String getErrorCodeValue() {
		return errorCodeValue;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return the file
	 */
	public File getFile() {
		return file;
	}

}
