package com.valsato.beds.service.crmclient.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

/**
 * ModelApiResponse
 */
public class ModelApiResponse {
	/**
	 * Both case fields are plain strings taken from the JSON. Whichever key the response omits
	 * stays null, so check both before use.
	 */
	@SerializedName("caseNumber")
	private String caseNumber = null;

	@SerializedName("existingCase")
	private String existingCase = null;

	/**
	 * CN of the newly created case
	 * 
	 * @return caseNumber
	 **/
	@ApiModelProperty(example = "EB-03969-K8Z6", value = "")
	public String getCaseNumber() {
		return caseNumber;
	}

	public void setCaseNumber(String caseNumber) {
		this.caseNumber = caseNumber;
	}

	public ModelApiResponse existingCase(String existingCase) {
		this.existingCase = existingCase;
		return this;
	}

	/**
	 * CN of the case the report was added to
	 * 
	 * @return existingCase
	 **/
	@ApiModelProperty(value = "")
	public String getExistingCase() {
		return existingCase;
	}

	public void setExistingCase(String existingCase) {
		this.existingCase = existingCase;
	}

}
