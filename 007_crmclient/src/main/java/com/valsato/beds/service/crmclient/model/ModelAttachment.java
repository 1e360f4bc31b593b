/*
 * Holds one attachment record that Gson maps to and from JSON through the @SerializedName keys,
 * such as "fileName" and "caseNumber". The fluent methods set a field and return the same
 * instance, so calls can be chained. The plain setters do the same without chaining. Status is
 * stored as a StatusEnum, and the nested Adapter turns it into its lowercase wire string and back.
 */
package com.valsato.beds.service.crmclient.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Model for Attachments on POST
 */
public class ModelAttachment {
	@SerializedName("attachmentKey")
	private String attachmentKey = null;

	@SerializedName("fileName")
	private String fileName = null;

	/**
	 * BigDecimal keeps a decimal size such as 200.0 as written, with no floating-point rounding.
	 */
	@SerializedName("fileSize")
	private BigDecimal fileSize = null;

	@SerializedName("caseNumber")
	private String caseNumber = null;

	/**
	 * Status of the Attachment. On create this gets set to 'uploadpending'
	 */
	@JsonAdapter(StatusEnum.Adapter.class)
	public enum StatusEnum {
		/**
		 * Each constant carries the lowercase string used in JSON, which differs from the
		 * constant's name; the adapter maps between the two.
		 */
		UPLOADPENDING("uploadpending"), UPLOADFINISHED("uploadfinished"), UPLOADFAILED("uploadfailed");

		private String value;

		StatusEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return String.valueOf(value);
		}

		/**
		 * Scans the constants in order and compares the text case-sensitively. An unknown spelling
		 * such as "UploadPending", or null, returns null instead of throwing.
		 */
		public static StatusEnum fromValue(String text) {
			for (StatusEnum b : StatusEnum.values()) {
				if (String.valueOf(b.value).equals(text)) {
					return b;
				}
			}
			return null;
		}

		/**
		 * Reads and writes the status as the value string rather than the constant name, so
		 * "uploadfinished" maps to UPLOADFINISHED.
		 */
		public static class Adapter extends TypeAdapter<StatusEnum> {
			@Override
			public void write(final JsonWriter jsonWriter, final StatusEnum enumeration) throws IOException {
				jsonWriter.value(enumeration.getValue());
			}

			@Override
			public StatusEnum read(final JsonReader jsonReader) throws IOException {
				// An unrecognized status string goes through fromValue and becomes null, so a
				// caller reading the status must allow for null.
				String value = jsonReader.nextString();
				return StatusEnum.fromValue(String.valueOf(value));
			}
		}
	}

	/**
	 * Stays null until set or read from JSON; the status is not filled in on construction.
	 */
	@SerializedName("status")
	private StatusEnum status = null;

	/**
	 * Example chain: new
	 * ModelAttachment().fileName("hello.txt").caseNumber(cn).status(StatusEnum.UPLOADPENDING)
	 * fills three fields in one expression.
	 */
	public ModelAttachment attachmentKey(String attachmentKey) {
		this.attachmentKey = attachmentKey;
		return this;
	}

	/**
	 * The unique identifier for the attachment in CRM and in the Blob Storage.
	 * 
	 * @return attachmentKey
	 **/
	@ApiModelProperty(example = "1497028494gif%24544c3290-72ed-e811-8112-0034d8b71dec", value = "The unique identifier for the attachment in CRM and in the Blob Storage.")
	public String getAttachmentKey() {
		return attachmentKey;
	}

	public void setAttachmentKey(String attachmentKey) {
		this.attachmentKey = attachmentKey;
	}

	public ModelAttachment fileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	/**
	 * The name of the file.
	 * 
	 * @return fileName
	 **/
	@ApiModelProperty(required = true, example = "hello.txt", value = "The name of the file.")
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public ModelAttachment fileSize(BigDecimal fileSize) {
		this.fileSize = fileSize;
		return this;
	}

	/**
	 * The size of the file to be uploaded in kilobytes.
	 * 
	 * @return fileSize
	 **/
	@ApiModelProperty(required = true, example = "200.0", value = "The size of the file to be uploaded in kilobytes.")
	public BigDecimal getFileSize() {
		return fileSize;
	}

	public void setFileSize(BigDecimal fileSize) {
		this.fileSize = fileSize;
	}

	public ModelAttachment caseNumber(String caseNumber) {
		this.caseNumber = caseNumber;
		return this;
	}

	/**
	 * The parent case the attachment shall be related to
	 * 
	 * @return caseNumber
	 **/
	@ApiModelProperty(required = true, example = "EB-14569-R5T0", value = "The parent case the attachment shall be related to")
	public String getCaseNumber() {
		return caseNumber;
	}

	public void setCaseNumber(String caseNumber) {
		this.caseNumber = caseNumber;
	}

	public ModelAttachment status(StatusEnum status) {
		this.status = status;
		return this;
	}

	/**
	 * Status of the Attachment. On create this gets set to 'uploadpending'
	 * 
	 * @return status
	 **/
	@ApiModelProperty(value = "Status of the Attachment. On create this gets set to 'uploadpending'")
	public StatusEnum getStatus() {
		return status;
	}

	public void setStatus(StatusEnum status) {
		this.status = status;
	}

}
