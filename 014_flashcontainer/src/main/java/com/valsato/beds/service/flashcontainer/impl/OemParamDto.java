/*
 * Gives code one read-only view of an OEM parameter, whichever container format it came from. Each
 * constructor copies the same six values from either the cff3 OemParameterType or the
 * Cff2_OemParameter. Only getters follow, so the values cannot change after construction. Passing
 * null to either constructor throws NullPointerException on the first getter call.
 */
package com.valsato.beds.service.flashcontainer.impl;

import com.valsato.beds.service.flashcontainer.cff2.Cff2_OemParameter;
import com.valsato.beds.service.flashcontainer.cff3.OemParameterType;

/**
 * Class is filled with values retrieved from CFF3 or CFF2 OEM parameters.
 */
public class OemParamDto {

	private boolean ignoreFailure;
	private String negativResponseId;
	private String positiveResponseId;
	private String info;
	private String request;
	private int sequenceNr;

	public OemParamDto(OemParameterType cff3OemParam) {
		this.ignoreFailure = cff3OemParam.isIgnoreFailure();
		this.negativResponseId = cff3OemParam.getNegativeResponseId();
		this.positiveResponseId = cff3OemParam.getPositiveResponseId();
		this.info = cff3OemParam.getInfo();
		this.request = cff3OemParam.getRequest();
		this.sequenceNr = cff3OemParam.getSequenceNo();
	}
	
	public OemParamDto(Cff2_OemParameter cff2OemParam) {
		this.ignoreFailure = cff2OemParam.isIgnoreFailure();
		this.negativResponseId = cff2OemParam.getNegativeResponseId();
		this.positiveResponseId = cff2OemParam.getPositiveResponseId();
		this.info = cff2OemParam.getInfo();
		this.request = cff2OemParam.getRequest();
		this.sequenceNr = cff2OemParam.getSequenceNo();
	}

	public boolean isIgnoreFailure() {
		return ignoreFailure;
	}

	/**
	 * The method name keeps the field's spelling, although toString labels the same value
	 * negativeResponseId.
	 */
	public String getNegativResponseId() {
		return negativResponseId;
	}

	public String getPositiveResponseId() {
		return positiveResponseId;
	}

	public String getInfo() {
		return info;
	}

	public String getRequest() {
		return request;
	}

	public int getSequenceNr() {
		return sequenceNr;
	}

	@Override
	public String toString() {
		// Builds a single line in the order sequenceNr, info, ignoreFailure, request,
		// positiveResponseId, negativResponseId. Null values print as the word null.
		return "OemParamDto: sequenceNr='" + sequenceNr + "', info='" + info + "', ignoreFailure='" + ignoreFailure
				+ "', request='" + request + "', positiveResponseId='" + positiveResponseId + "', negativeResponseId='"
				+ negativResponseId;
	}
}
