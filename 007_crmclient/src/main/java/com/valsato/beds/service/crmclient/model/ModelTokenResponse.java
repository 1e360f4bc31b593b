package com.valsato.beds.service.crmclient.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * The response of getToken returns the SAS token, required for uploading the
 * file to the storage.
 */
@ApiModel(description = "The response of getToken returns the SAS token, required for uploading the file to the storage.")
public class ModelTokenResponse {
	/**
	 * Echoes the attachmentKey of the request, so token responses from parallel requests can be
	 * paired with their attachments.
	 */
	@SerializedName("attachmentKey")
	private String attachmentKey = null;

	/**
	 * Storage access credential, kept as the raw string received. The example begins with '?',
	 * meaning the token is already in query-string form.
	 */
	@SerializedName("sasToken")
	private String sasToken = null;

	public ModelTokenResponse attachmentKey(String attachmentKey) {
		this.attachmentKey = attachmentKey;
		return this;
	}

	/**
	 * The attachmentKey is included to match the responses easily together if
	 * operations are running in parallel.
	 * 
	 * @return attachmentKey
	 **/
	@ApiModelProperty(example = "1497028494gif%24544c3290-72ed-e811-8112-0034d8b71dec", value = "The attachmentKey is included to match the responses easily together if operations are running in parallel.")
	public String getAttachmentKey() {
		return attachmentKey;
	}

	public void setAttachmentKey(String attachmentKey) {
		this.attachmentKey = attachmentKey;
	}

	public ModelTokenResponse sasToken(String sasToken) {
		this.sasToken = sasToken;
		return this;
	}

	/**
	 * The SAS Token used to upload the attachment to the storage solution
	 * 
	 * @return sasToken
	 **/
	@ApiModelProperty(example = "?sv=2014-02-14&sr=c&sig=SAS_SIGNATURE_PLACEHOLDER&se=2018-11-25T21%3A31%3A12Z&sp=w", value = "The SAS Token used to upload the attachment to the storage solution")
	public String getSasToken() {
		return sasToken;
	}

	public void setSasToken(String sasToken) {
		this.sasToken = sasToken;
	}

}
