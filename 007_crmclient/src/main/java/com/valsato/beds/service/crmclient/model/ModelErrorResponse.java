package com.valsato.beds.service.crmclient.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;

/**
 * Common Errormodel
 */
public class ModelErrorResponse {
	/**
	 * Error code of predefined error situations - SERVER_MAINTENANCE_END
	 * description: \"Returns the sheduled end of a Server Maintanance.\"\"
	 * errorMessage: \"sheduledEnd\" (formatted as UTC) - CLIENT_WRONGVERSION
	 * description: \"The PC-Tool version does not fit to the called API
	 * Version\" errorMessage: \"\" - CLIENT_DONGLEID_UNKNOWN description:
	 * \"The provided Dongle ID does not fit to the Account or is unknown\"
	 * errorMessage: \"\" - ACCOUNT_COUNTRY_NOTFOUND description: \"The ISO2
	 * Country Code of the Bike Dealer could not be resolved\" errorMessage: \"\"
	 * - ACCOUNT_NOTFOUND description: \"The Account Number could not be
	 * resolved\" errorMessage: \"\" - ACCOUNT_NOTALLOWED description: \"The
	 * Account is not allowed to use the interface\" errorMessage: \"\" -
	 * ACCOUNT_DEACTIVATED description: \"The Account is deactivated in CRM\"
	 * errorMessage: \"\" - ACCOUNT_UNKNOWNERROR description: \"There was an
	 * unknown error.\" errorMessage: \"error description\" - CONTACT_NOTFOUND
	 * description: \"The Contact based on the given email address could not be
	 * resolved.\" errorMessage: \"\" - CONTACT_NOTUNIQUE description: \"The
	 * given email address is registered multiple times in CRM.\" errorMessage:
	 * \"\" - CONTACT_NOTALLOWED description: \"The Contact is not allowed to
	 * use the interface\" errorMessage: \"\" - CONTACT_MISSMATCH description:
	 * \"The Contact is not related to the Account\" errorMessage: \"\" -
	 * CONTACT_UNKNOWNERROR description: \"There was a unknown error. \"
	 * errorMessage: \"error description\" - CASE_NOTFOUND description: \"The
	 * provided Case Number could not be resolved.\" errorMessage: \"\" -
	 * CASE_ACCOUNT_MISMATCH description: \"The provided Case Number is not
	 * related to the provided Account Number.\" errorMessage: \"\" - CASE_NOTACTIVE
	 * description: \"The case is already closed since the specified date.\"
	 * errorMessage: \"closingdate\" (closingdate formatted as UTC) -
	 * CASE_PURCHASEDATE_NOTVALID description: \"The provided purchasedate is out
	 * of range.\" errorMessage: \"\" - CASE_PRODUCTFAMILY_NOTFOUND description:
	 * \"The product family could not be resolved.\" errorMessage: \"\" -
	 * MISC_UNKNOWNERROR description: \"There was an unknown error.\"
	 * errorMessage: \"error description\" - MISC_ATTRIBUTE_MISSING description:
	 * \"A required attribute is missing.\" errorMessage: \"Name of missing
	 * attribute\" - REPORT_VALIDATING_ERROR description: \"The uploaded report
	 * could not validated.\" errorMessage: \"error message\" - ATTACHMENT_NOTFOUND
	 * description: \"Attachment with given key does not exist.\" errorMessage:
	 * \"Attachment with given key does not exist.\" - CASE_OF_ATTACHMENT_NOTFOUND
	 * description: \"The provided related Case Number could not be resolved for
	 * attachment creation.\" errorMessage: \"The provided related Case Number
	 * could not be resolved for attachment creation.\" - ATTACHMENT_SIZE_EXCEEDED
	 * decription: \"The maximum file size was exceeded.\" errorMessage: \"The
	 * maximum file size was exceeded.\" - INVALID_INPUT description: \"The
	 * input is invalid.\" errorMessage: \"The input is invalid.\"
	 * 
	 */
	@JsonAdapter(ErrorCodeEnum.Adapter.class)
	public enum ErrorCodeEnum {
		/**
		 * The string of each constant is what goes over the wire, and fromValue matches it
		 * exactly. Renaming a constant leaves the JSON unchanged, but editing its string stops
		 * that code from being recognized. Here every name equals its string.
		 */
		SERVER_MAINTENANCE_END("SERVER_MAINTENANCE_END"),

		CLIENT_WRONGVERSION("CLIENT_WRONGVERSION"),

		CLIENT_DONGLEID_UNKNOWN("CLIENT_DONGLEID_UNKNOWN"),

		ACCOUNT_COUNTRY_NOTFOUND("ACCOUNT_COUNTRY_NOTFOUND"),

		ACCOUNT_NOTFOUND("ACCOUNT_NOTFOUND"),

		ACCOUNT_NOTALLOWED("ACCOUNT_NOTALLOWED"),

		ACCOUNT_DEACTIVATED("ACCOUNT_DEACTIVATED"),

		ACCOUNT_UNKNOWNERROR("ACCOUNT_UNKNOWNERROR"),

		CONTACT_NOTFOUND("CONTACT_NOTFOUND"),

		CONTACT_NOTUNIQUE("CONTACT_NOTUNIQUE"),

		CONTACT_NOTALLOWED("CONTACT_NOTALLOWED"),

		CONTACT_MISSMATCH("CONTACT_MISSMATCH"),

		CONTACT_UNKNOWNERROR("CONTACT_UNKNOWNERROR"),

		CASE_NOTFOUND("CASE_NOTFOUND"),

		CASE_ACCOUNT_MISMATCH("CASE_ACCOUNT_MISMATCH"),

		CASE_NOTACTIVE("CASE_NOTACTIVE"),

		CASE_PURCHASEDATE_NOTVALID("CASE_PURCHASEDATE_NOTVALID"),

		/**
		 * PCTOOLMESSAGE_NOTFOUND has no entry in the description list above, so its errorMessage
		 * content is not stated here.
		 */
		PCTOOLMESSAGE_NOTFOUND("PCTOOLMESSAGE_NOTFOUND"),

		CASE_PRODUCTFAMILY_NOTFOUND("CASE_PRODUCTFAMILY_NOTFOUND"),

		MISC_UNKNOWNERROR("MISC_UNKNOWNERROR"),

		MISC_ATTRIBUTE_MISSING("MISC_ATTRIBUTE_MISSING"),

		REPORT_VALIDATING_ERROR("REPORT_VALIDATING_ERROR"),

		ATTACHMENT_NOTFOUND("ATTACHMENT_NOTFOUND"),

		CASE_OF_ATTACHMENT_NOTFOUND("CASE_OF_ATTACHMENT_NOTFOUND"),

		ATTACHMENT_SIZE_EXCEEDED("ATTACHMENT_SIZE_EXCEEDED"),

		/**
		 * A code the server sends that is not listed here does not fail parsing. It reads as null,
		 * and getErrorCode then reports MISC_UNKNOWNERROR.
		 */
		INVALID_INPUT("INVALID_INPUT");

		private final String value;

		ErrorCodeEnum(String value) {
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
		 * Linear, case-sensitive scan over all constants. Null or unknown text returns null rather
		 * than throwing, so lowercase "case_notfound" is not recognized.
		 */
		public static ErrorCodeEnum fromValue(String text) {
			for (ErrorCodeEnum b : ErrorCodeEnum.values()) {
				if (String.valueOf(b.value).equals(text)) {
					return b;
				}
			}
			return null;
		}

		/**
		 * Reads and writes the value string instead of using Gson's default name mapping, so the
		 * JSON text and the constant stay decoupled.
		 */
		public static class Adapter extends TypeAdapter<ErrorCodeEnum> {
			@Override
			public void write(final JsonWriter jsonWriter, final ErrorCodeEnum enumeration) throws IOException {
				// Writes getValue(), the same string that read accepts, so a written code parses
				// back to the same constant.
				jsonWriter.value(enumeration.getValue());
			}

			@Override
			public ErrorCodeEnum read(final JsonReader jsonReader) throws IOException {
				// nextString also accepts a JSON number token as text: 5 becomes "5", matches no
				// code and yields null. The String.valueOf call changes nothing, since nextString
				// does not return null.
				String value = jsonReader.nextString();
				return ErrorCodeEnum.fromValue(String.valueOf(value));
			}
		}
	}

	/**
	 * Stays null when the key is absent or the code is unknown. Only the getter substitutes a
	 * default; the stored value is untouched.
	 */
	@SerializedName("errorCode")
	private ErrorCodeEnum errorCode = null;

	/**
	 * The meaning depends on errorCode. SERVER_MAINTENANCE_END carries a UTC end time,
	 * CASE_NOTACTIVE the UTC closing date, and MISC_ATTRIBUTE_MISSING the attribute name. Many
	 * codes send an empty string. Nothing here parses the text.
	 */
	@SerializedName("errorMessage")
	private String errorMessage = null;

	/**
	 * Passing null is allowed. It stores null, and getErrorCode then reads back as
	 * MISC_UNKNOWNERROR.
	 */
	public ModelErrorResponse errorCode(ErrorCodeEnum errorCode) {
		this.errorCode = errorCode;
		return this;
	}

	/**
	 * Error code of predefined error situations - SERVER_MAINTENANCE_END
	 * description: \"Returns the sheduled end of a Server Maintanance.\"\"
	 * errorMessage: \"sheduledEnd\" (formatted as UTC) - CLIENT_WRONGVERSION
	 * description: \"The PC-Tool version does not fit to the called API
	 * Version\" errorMessage: \"\" - CLIENT_DONGLEID_UNKNOWN description:
	 * \"The provided Dongle ID does not fit to the Account or is unknown\"
	 * errorMessage: \"\" - ACCOUNT_COUNTRY_NOTFOUND description: \"The ISO2
	 * Country Code of the Bike Dealer could not be resolved\" errorMessage: \"\"
	 * - ACCOUNT_NOTFOUND description: \"The Account Number could not be
	 * resolved\" errorMessage: \"\" - ACCOUNT_NOTALLOWED description: \"The
	 * Account is not allowed to use the interface\" errorMessage: \"\" -
	 * ACCOUNT_DEACTIVATED description: \"The Account is deactivated in CRM\"
	 * errorMessage: \"\" - ACCOUNT_UNKNOWNERROR description: \"There was an
	 * unknown error.\" errorMessage: \"error description\" - CONTACT_NOTFOUND
	 * description: \"The Contact based on the given email address could not be
	 * resolved.\" errorMessage: \"\" - CONTACT_NOTUNIQUE description: \"The
	 * given email address is registered multiple times in CRM.\" errorMessage:
	 * \"\" - CONTACT_NOTALLOWED description: \"The Contact is not allowed to
	 * use the interface\" errorMessage: \"\" - CONTACT_MISSMATCH description:
	 * \"The Contact is not related to the Account\" errorMessage: \"\" -
	 * CONTACT_UNKNOWNERROR description: \"There was a unknown error. \"
	 * errorMessage: \"error description\" - CASE_NOTFOUND description: \"The
	 * provided Case Number could not be resolved.\" errorMessage: \"\" -
	 * CASE_ACCOUNT_MISMATCH description: \"The provided Case Number is not
	 * related to the provided Account Number.\" errorMessage: \"\" - CASE_NOTACTIVE
	 * description: \"The case is already closed since the specified date.\"
	 * errorMessage: \"closingdate\" (closingdate formatted as UTC) -
	 * CASE_PURCHASEDATE_NOTVALID description: \"The provided purchasedate is out
	 * of range.\" errorMessage: \"\" - CASE_PRODUCTFAMILY_NOTFOUND description:
	 * \"The product family could not be resolved.\" errorMessage: \"\" -
	 * MISC_UNKNOWNERROR description: \"There was an unknown error.\"
	 * errorMessage: \"error description\" - MISC_ATTRIBUTE_MISSING description:
	 * \"A required attribute is missing.\" errorMessage: \"Name of missing
	 * attribute\" - REPORT_VALIDATING_ERROR description: \"The uploaded report
	 * could not validated.\" errorMessage: \"error message\" - ATTACHMENT_NOTFOUND
	 * description: \"Attachment with given key does not exist.\" errorMessage:
	 * \"Attachment with given key does not exist.\" - CASE_OF_ATTACHMENT_NOTFOUND
	 * description: \"The provided related Case Number could not be resolved for
	 * attachment creation.\" errorMessage: \"The provided related Case Number
	 * could not be resolved for attachment creation.\" - ATTACHMENT_SIZE_EXCEEDED
	 * decription: \"The maximum file size was exceeded.\" errorMessage: \"The
	 * maximum file size was exceeded.\" - INVALID_INPUT description: \"The
	 * input is invalid.\" errorMessage: \"The input is invalid.\"
	 * 
	 * @return errorCode
	 **/
	@ApiModelProperty(value = "Error code of predefined error situations - SERVER_MAINTENANCE_END   description: \"Returns the sheduled end of a Server Maintanance.\"\"   errorMessage: \"sheduledEnd\" (formatted as UTC) - CLIENT_WRONGVERSION    description: \"The PC-Tool version does not fit to the called API Version\"   errorMessage: \"\" - CLIENT_DONGLEID_UNKNOWN   description: \"The provided Dongle ID does not fit to the Account or is unknown\"   errorMessage: \"\" - ACCOUNT_COUNTRY_NOTFOUND   description: \"The ISO2 Country Code of the Bike Dealer could not be resolved\"   errorMessage: \"\" - ACCOUNT_NOTFOUND   description: \"The Account Number could not be resolved\"   errorMessage: \"\" - ACCOUNT_NOTALLOWED   description: \"The Account is not allowed to use the interface\"   errorMessage: \"\" - ACCOUNT_DEACTIVATED   description: \"The Account is deactivated in CRM\"   errorMessage: \"\" - ACCOUNT_UNKNOWNERROR   description: \"There was an unknown error.\"   errorMessage: \"error description\" - CONTACT_NOTFOUND   description: \"The Contact based on the given email address could not be resolved.\"   errorMessage: \"\" - CONTACT_NOTUNIQUE   description: \"The given email address is registered multiple times in CRM.\"   errorMessage: \"\" - CONTACT_NOTALLOWED   description: \"The Contact is not allowed to use the interface\"   errorMessage: \"\" - CONTACT_MISSMATCH   description: \"The Contact is not related to the Account\"   errorMessage: \"\" - CONTACT_UNKNOWNERROR   description: \"There was a unknown error. \"   errorMessage: \"error description\" - CASE_NOTFOUND    description: \"The provided Case Number could not be resolved.\"   errorMessage: \"\" - CASE_ACCOUNT_MISMATCH   description: \"The provided Case Number is not related to the provided Account Number.\"   errorMessage: \"\" - CASE_NOTACTIVE   description: \"The case is already closed since the specified date.\"   errorMessage: \"closingdate\" (closingdate formatted as UTC) - CASE_PURCHASEDATE_NOTVALID   description: \"The provided purchasedate is out of range.\"   errorMessage: \"\" - CASE_PRODUCTFAMILY_NOTFOUND   description: \"The product family could not be resolved.\"   errorMessage: \"\" - MISC_UNKNOWNERROR   description: \"There was an unknown error.\"   errorMessage: \"error description\" - MISC_ATTRIBUTE_MISSING   description: \"A required attribute is missing.\"   errorMessage: \"Name of missing attribute\" - REPORT_VALIDATING_ERROR   description: \"The uploaded report could not validated.\"   errorMessage: \"error message\"  - ATTACHMENT_NOTFOUND   description: \"Attachment with given key does not exist.\"   errorMessage: \"Attachment with given key does not exist.\"  - CASE_OF_ATTACHMENT_NOTFOUND   description: \"The provided related Case Number could not be resolved for attachment creation.\"   errorMessage: \"The provided related Case Number could not be resolved for attachment creation.\" - ATTACHMENT_SIZE_EXCEEDED   decription: \"The maximum file size was exceeded.\"   errorMessage: \"The maximum file size was exceeded.\" - INVALID_INPUT   description: \"The input is invalid.\"   errorMessage: \"The input is invalid.\" ")
	public ErrorCodeEnum getErrorCode() {
		// Never returns null: an absent, unknown or null code becomes MISC_UNKNOWNERROR. Callers
		// therefore cannot tell a genuine MISC_UNKNOWNERROR from a missing or unrecognized code
		// through this getter. Read the field directly for that distinction.
		return errorCode == null ? ErrorCodeEnum.MISC_UNKNOWNERROR : errorCode;
	}

	/**
	 * Setting null keeps the getter's fallback in effect, so null and MISC_UNKNOWNERROR look the
	 * same to readers.
	 */
	public void setErrorCode(ErrorCodeEnum errorCode) {
		this.errorCode = errorCode;
	}

	public ModelErrorResponse errorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		return this;
	}

	/**
	 * Complete message displayed (up to 200 chars) to the IBD, send in the
	 * pc-tool language
	 * 
	 * @return errorMessage
	 **/
	@ApiModelProperty(value = "Complete message displayed (up to 200 chars) to the IBD, send in the pc-tool language")
	public String getErrorMessage() {
		// Returned exactly as received, so it may be null, empty or longer than the 200 characters
		// described. Its length is not checked here.
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
