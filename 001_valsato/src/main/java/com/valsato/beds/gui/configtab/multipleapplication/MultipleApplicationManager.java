/*
 * Contract for checking, and if needed choosing, the application variant.
 */
package com.valsato.beds.gui.configtab.multipleapplication;

public interface MultipleApplicationManager {
	public boolean validateMultipleApplication();
}
