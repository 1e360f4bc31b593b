/*
 * Holder for one value whose hasValue tells a set value from an unset one.
 */
package com.valsato.beds.report.api;

public interface ReportData<T> {

	T getValue();

	boolean hasValue();

	void setValue(T value);
}
