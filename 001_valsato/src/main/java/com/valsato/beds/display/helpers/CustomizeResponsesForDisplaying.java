package com.valsato.beds.display.helpers;

import com.valsato.beds.service.ecu.api.Abs;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.bosch.service.internationalization.I18NDateTimesFormats;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.util.BoschHelper;
import com.valsato.ebike.common.util.ManufactureDateHelper;
import com.valsato.ebike.common.util.SerialNumberHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomizeResponsesForDisplaying {

	protected static final Logger LOGGER = LoggerFactory.getLogger(CustomizeResponsesForDisplaying.class);

	private static final String BUNDLE_TEXT_SUCCESSFUL = "successful";
	private static final String BUNDLE_TEXT_NOT_SUCCESSFUL = "not.successful";
	private static final String UNIT_PRESSURE = "bar";
	private static final String APPLID_MODELNAME_FORMAT = "%s (%s)";
	private static final String ODX_TEXT_FALSE = "FALSE";
	private static final String ODX_TEXT_TRUE = "TRUE";
	private static final int BRAKE_LEVER_FRONT_TRESHOLD = 5;
	/**
	 * Serial numbers sit at even indices and part numbers at the following odd index. Battery n
	 * uses indices 2(n-1) and 2(n-1)+1, so battery 3 uses 4 and 5. Battery 1 is the newest and
	 * battery 5 the oldest.
	 */
	public static final int BCS_BAT1_SERIALNUMBER_INDEX = 0;
	public static final int BCS_BAT1_PARTNUMBER_INDEX = 1;
    public static final int BCS_BAT2_SERIALNUMBER_INDEX = 2;
    public static final int BCS_BAT2_PARTNUMBER_INDEX = 3;
    public static final int BCS_BAT3_SERIALNUMBER_INDEX = 4;
    public static final int BCS_BAT3_PARTNUMBER_INDEX = 5;
    public static final int BCS_BAT4_SERIALNUMBER_INDEX = 6;
    public static final int BCS_BAT4_PARTNUMBER_INDEX = 7;
    public static final int BCS_BAT5_SERIALNUMBER_INDEX = 8;
    public static final int BCS_BAT5_PARTNUMBER_INDEX = 9;

	private static final String REGEX_PATTERN_STRING_CONSISTS_OF_ZEROS_ONLY = "^[0]+$";
	private static final Pattern ONLY_ZEROS_PATTERN = Pattern.compile(REGEX_PATTERN_STRING_CONSISTS_OF_ZEROS_ONLY);

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private CustomizeResponsesForDisplaying() {
	}

	/**
	 * Method for combining the applicationId Response and the bike model name Response
	 * 
	 * @param applicationIdResponse the Response of the ApplicationId
	 * @param bikeModelName         the Response of the bike model name
	 * @return the combined String within a ComplexResponse object
	 */
	public static ComplexResponse customizeApplicationIdDisplay(ComplexResponse applicationIdResponse,
			ComplexResponse bikeModelName) {
		// Both arguments must be non-null, because toString is called on them. The result has the
		// form "<application id> (<model name>)". A failed id or a blank model name returns the id
		// response unchanged.
		if (applicationIdResponse.isPositive() && StringUtils.isNotBlank(bikeModelName.toString())) {
			return new ComplexResponse(
					String.format(APPLID_MODELNAME_FORMAT, applicationIdResponse.toString(), bikeModelName.toString()));
		}
		return applicationIdResponse;
	}

	/**
	 * Method for customizing manufacture date value of DU.
	 * 
	 * @param value     the response containing date from system
	 * @param locale
	 * @param userLevel IBD gets the coded date, all others the locale formatted date
	 * @return The complex response containing customized formatted date
	 */
	public static ComplexResponse customizeManufacturingDate(ComplexResponse value, Locale locale,
			UserLevel userLevel) {
		if (isComplexResponseStringValid(value)) {
			// IBD users get the coded manufacture date. All other levels get the date reformatted
			// for the locale.
			if (UserLevel.IBD == userLevel) {
				return new ComplexResponse(ManufactureDateHelper.codeManufactureDate(value.toString()));
			} else {
				String manufactureDate = value.toString();
				manufactureDate = I18NDateTimesFormats.reFormatDateByLocale(manufactureDate, locale);
				return new ComplexResponse(manufactureDate);
			}
		}
		return value;
	}

	/**
	 * Method for customizing the date shown in GUI depending on the selected
	 * locale.
	 * 
	 * @param value
	 * @param locale
	 * @return ComplexResponse containing the formatted date
	 */
	public static ComplexResponse customizeGeneralDate(ComplexResponse value, Locale locale) {
		if (isComplexResponseStringValid(value)) {
			String date = value.toString();
			date = I18NDateTimesFormats.reFormatDateByLocale(date, locale);
			return new ComplexResponse(date);
		}
		return value;
	}

	/**
	 * Method for customizing disabler ident number depending on status is
	 * available.
	 * 
	 * @param value
	 * @param statusValue
	 * @return a ComplexResponse
	 */
	public static ComplexResponse customizeDisablerIdentNumberDependingOnStatus(ComplexResponse value,
			ComplexResponse statusValue) {
		// Returns an empty response unless the value is valid and the status text is exactly
		// "TRUE". The status argument must be non-null.
		if (isComplexResponseStringValid(value)) {
			if (ODX_TEXT_TRUE.equals(statusValue.toString())) {
				return new ComplexResponse(String.valueOf(BoschHelper.hex2int(value.toString())));
			}
		}
		return new ComplexResponse("");
	}

	/**
	 * Method for customizing service tab light switching mode and light
	 * over DU into a translated text.
	 * 
	 * @param value the carrier of diagnostics switching modes
	 * @param bundle
	 * @return a ComplexResponse containing the translated text
	 */
	public static ComplexResponse customizeLightSwitchingMode(ComplexResponse value,
			Utf8ResourceBundleFormatted bundle) {
		if (isComplexResponseStringValid(value)) {
			// Texts not listed here fall through and are returned unchanged, untranslated.
			switch (value.toString()) {
				case "Bike light switchable":
					return new ComplexResponse(
							bundle.getString("EBikeConfigurationTabVictor.lightSwitchingOption.SWITCHABLE"));
				case "Bike light permanently on":
					return new ComplexResponse(
							bundle.getString("EBikeConfigurationTabVictor.lightSwitchingOption.PERMANENT_ON"));
				case "Bike light disabled":
					return new ComplexResponse(
							bundle.getString("EBikeConfigurationTabVictor.lightSwitchingOption.DEACTIVATED"));
				case "Light over DU":
					return new ComplexResponse(bundle.getString("EBikeConfigurationTab.ENABLED"));
				case "No light switching over DU":
					return new ComplexResponse(bundle.getString("EBikeConfigurationTab.DISABLED"));
			}
		}
		return value;
	}

	/**
	 * Method for customizing service tab light supply voltage.
	 * For DU3xx or higher the light supply voltage value is always 12V.
	 * @param lightOutputEcuResponse the response containing the light supply voltage
	 * @param isDu3xxOrHigher
	 * @return the processed complex response
	 */
	public static ComplexResponse customizeLightPowerSupplyLevel(ComplexResponse lightOutputEcuResponse, boolean isDu3xxOrHigher) {
		ComplexResponse complexResponse12V = new ComplexResponse("12 V");
		// DU3xx or higher always shows 12 V, even when the ECU response is null or failed.
		if (isDu3xxOrHigher) {
			return complexResponse12V;
		}

		if (!isComplexResponseStringValid(lightOutputEcuResponse)) {
			return lightOutputEcuResponse;
		}
		if (StringUtils.equals("LIGHT_SUPPLY_VOLTAGE_12V", lightOutputEcuResponse.toString())) {
			return complexResponse12V;
		}
		if (StringUtils.equals("LIGHT_SUPPLY_VOLTAGE_6V", lightOutputEcuResponse.toString())) {
			return new ComplexResponse("6 V");
		}
		// A positive response with any other voltage text is shown as it is.
		return lightOutputEcuResponse;
	}

	/**
	 * Method for customizing walk assistance displayed on service tab -> WSS testresult.
	 * 
	 * @param value the data
	 * @return "1" if walk assistance is enabled, otherwise "0"
	 */
	public static ComplexResponse customizeWalkAssistance(ComplexResponse value) {
		if (isComplexResponseStringValid(value)) {
			// Walk assist accepts two "enabled" texts, while drive off accepts only
			// "on/enabled/active". Any other positive text gives "0", and invalid responses are
			// returned unchanged.
			if("WalkAssist enabled".equals(value.toString()) || "on/enabled/active".equals(value.toString())) {
				value = new ComplexResponse("1");
			} else {
				value = new ComplexResponse("0");
			}
		}
		return value;
	}

	/**
	 * Method for customizing drive off displayed on service tab -> WSS testresult.
	 * 
	 * @param value the data
	 * @return "1" if drive off is active, otherwise "0"
	 */
	public static ComplexResponse customizeDriveOff(ComplexResponse value) {
		if (isComplexResponseStringValid(value)) {
			if("on/enabled/active".equals(value.toString())) {
				value = new ComplexResponse("1");
			} else {
				value = new ComplexResponse("0");
			}
		}
		return value;
	}

	/**
	 * Method for getting readable message in GUI depending on a locale
	 * 
	 * @param value
	 * @param bundle
	 * @return ComplexResponse containing the locale message
	 */
	public static ComplexResponse customizeManipulationDetected(ComplexResponse value,
			Utf8ResourceBundleFormatted bundle) {
		if (isComplexResponseStringValid(value)) {
			switch (value.toString()) {
			case ODX_TEXT_TRUE:
				return new ComplexResponse(bundle.getString("Yes"));
			case ODX_TEXT_FALSE:
				return new ComplexResponse(bundle.getString("No"));
			}
		}
		return value;
	}

	/**
	 * Method for getting readable message in GUI depending on a locale
	 * 
	 * @param value
	 * @param bundle
	 * @return ComplexResponse containing the locale message
	 */
	public static ComplexResponse customizeDisablerFunctionState(ComplexResponse value,
			Utf8ResourceBundleFormatted bundle) {
		// Unlike customizeManipulationDetected, an invalid response here becomes an empty
		// response, while an unknown positive text is returned as it is.
		if (isComplexResponseStringValid(value)) {
			switch (value.toString()) {
			case ODX_TEXT_TRUE:
				return new ComplexResponse(
						bundle.getString("EBikeServiceTab.DU_DiagnosticTable.Data.EBIKE_DISABLER_FUNCTION_STATE_AVAILABLE"));
			case ODX_TEXT_FALSE:
				return new ComplexResponse(
						bundle.getString("EBikeServiceTab.DU_DiagnosticTable.Data.EBIKE_DISABLER_FUNCTION_STATE_NOTAVAILABLE"));
			default:
				return value;
			}
		}
		return new ComplexResponse("");
	}

	/**
	 * Method for getting readable disabler lock state in GUI depending on a locale
	 * 
	 * @param value
	 * @param bundle
	 * @return ComplexResponse containing the locale message
	 */
	public static ComplexResponse customizeDisablerState(ComplexResponse value,
			                                             Utf8ResourceBundleFormatted bundle) {
		if (isComplexResponseStringValid(value)) {
			switch (value.toString()) {
			case ODX_TEXT_TRUE:
				return new ComplexResponse(
						bundle.getString("EBikeServiceTab.DU_DiagnosticTable.Data.EBIKE_DISABLER_STATE_LOCKED"));
			case ODX_TEXT_FALSE:
				return new ComplexResponse(
						bundle.getString("EBikeServiceTab.DU_DiagnosticTable.Data.EBIKE_DISABLER_STATE_NOTLOCKED"));
			default:
				return value;
			}
		}
		return new ComplexResponse("");
	}
	
	/**
	 * Method for customizing serial number of eShift devices depending on the vendor.
	 * 
	 * @param value            response which is covered
	 * @param vendorIdResponse response containing the vendor id
	 * @return customized serialnumber
	 */
	public static ComplexResponse customizeSerialNumberEshift(ComplexResponse value,
			ComplexResponse vendorIdResponse) {
		// A null or failed vendor response leaves the serial number unformatted. The vendor prefix
		// is compared without regard to case.
		if (isComplexResponseStringValid(value) && vendorIdResponse != null && vendorIdResponse.isPositive()) {
			if (StringUtils.startsWithIgnoreCase(vendorIdResponse.toString(), "SHIMANO")) {
				return new ComplexResponse(
						SerialNumberHelper.getSerialnumberEShiftShimano(value.toString()));
			} else {
				return new ComplexResponse(
						SerialNumberHelper.getSerialnumberEShiftGeneral(value.toString()));
			}
		}
		return value;
	}

	/**
	 * Method for customizing wss test status text
	 * 
	 * @param value
	 * @param bundle
	 * @return customized ComplexResponse containing wss test status value
	 */
	public static ComplexResponse customizeWSSTestStatus(ComplexResponse value, Utf8ResourceBundleFormatted bundle) {
		if (isComplexResponseStringValid(value)) {
			String displayValue = value.toString();
			// Unknown status texts are shown raw. Only an invalid response becomes the
			// not-available text.
			switch (value.toString()) {
			case "pending":
				displayValue = bundle.getString("ServiceTab.WSSTestStatus.pending");
				break;
			case "incomplete":
				displayValue = bundle.getString("ServiceTab.WSSTestStatus.incomplete");
				break;
			case "positive check result":
				displayValue = bundle.getString(BUNDLE_TEXT_SUCCESSFUL);
				break;
			case "negative check result":
				displayValue = bundle.getString(BUNDLE_TEXT_NOT_SUCCESSFUL);
				break;
			}
			return new ComplexResponse(displayValue);
		}
		return new ComplexResponse(Constants.DISPLAY_VALUE_NOT_AVAILABLE);
	}

	/**
	 * Method for simplifying reading methods.
	 * 
	 * @param value
	 * @return true if the response is not null and positive
	 */
	private static boolean isComplexResponseStringValid(ComplexResponse value) {
		// Checks only for null and isPositive. The text is not inspected, so a positive response
		// with blank text still passes.
		return value != null && value.isPositive();
	}

	public static ComplexResponse customizeBrakeLever(ComplexResponse value, Utf8ResourceBundleFormatted bundle) {
		// The not-available text must be filtered out before parseFloat, because parseFloat would
		// throw on it.
		if (!isComplexResponseStringValid(value)
				|| StringUtils.equals(value.toString(), Constants.DISPLAY_VALUE_NOT_AVAILABLE)) {
			return value;
		}
		float floatValue = Float.parseFloat(value.toString());
		// The threshold is inclusive: "5.0" gives the pulled text and "4.9" gives the not-pulled
		// text. The result reads "<pulled text> | 5.0 bar", where the middle part is the
		// response's own text.
		String activatedString = floatValue >= BRAKE_LEVER_FRONT_TRESHOLD
				? bundle.getString("EBikeConfigurationTab.Bas100.BreakLeverPulled")
				: bundle.getString("EBikeConfigurationTab.Bas100.BreakLeverNotPulled");
		return new ComplexResponse(String.format("%s | %s %s", activatedString, value, UNIT_PRESSURE));
	}

	/**
	 * Method for customizing FIELD_ExtWSSMountingTestResult depending on the ABS SW Version.
	 * @param silaOffValue
	 * @param mountingTestValue
	 * @param bundle
	 * @param absSwVersion
	 * @return the readable text
	 */
	public static ComplexResponse customizeMountingTestResult(ComplexResponse silaOffValue, ComplexResponse mountingTestValue, Utf8ResourceBundleFormatted bundle, Version absSwVersion) {
		// The version must be strictly newer than the minimum. An equal version or a null version
		// takes the MY18 path, which ignores mountingTestValue.
		if(absSwVersion != null && absSwVersion.compareTo(Abs.ABS_VERSION_MIN_MOUNTING_TEST) > 0)
			return customizeMountingTestResultMy19(silaOffValue, mountingTestValue, bundle);
		else
			return customizeMountingTestResultMy18(silaOffValue, bundle);
	}

	/**
	 * Method for combining MY19 response values of FIELD_SilaOffOccured and
	 * FIELD_ExtWSSMountingTestResult into a readable text.
	 * 
	 * @param silaOffValue      the sila off response
	 * @param mountingTestValue the extended WSS mounting test response
	 * @param bundle            the resource bundle for translation
	 * @return the readable text
	 */
	private static ComplexResponse customizeMountingTestResultMy19(ComplexResponse silaOffValue, ComplexResponse mountingTestValue, Utf8ResourceBundleFormatted bundle) {
		ComplexResponse response;
		if(mountingTestValue != null && mountingTestValue.isPositive()) {
			if(silaOffValue != null && silaOffValue.isPositive()) {
				// The result is not successful only when Sila off has not occurred and the
				// extended test did not pass. If Sila off has occurred, the result is successful
				// whatever the test says.
				if(silaOffValue.toString().equals("Sila off not yet occured") && mountingTestValue.toString().equals("Extended WSS Mounting Test result NOT PASSED")) {
					response = new ComplexResponse(bundle.getString(BUNDLE_TEXT_NOT_SUCCESSFUL));
				} else if(silaOffValue.toString().equals("Sila off occured") || (silaOffValue.toString().equals("Sila off not yet occured") && mountingTestValue.toString().equals("Extended WSS Mounting Test result PASSED"))) {
					response = new ComplexResponse(bundle.getString(BUNDLE_TEXT_SUCCESSFUL));
				} else {
					LOGGER.warn("Error customizing mounting test result. FIELD_ExtWSSMountingTestResult or FIELD_SilaOffOccured returned unspecified response.");
					response = mountingTestValue;
				}
			} else {
				LOGGER.warn("Error customizing mounting test result. Could not read FIELD_SilaOffOccured.");
				// Returns the unreadable sila-off response itself, which may be null, so the
				// caller sees the original failure.
				response = silaOffValue;
			}
		} else {
			LOGGER.warn("Error customizing mounting test result. Could not read FIELD_ExtWSSMountingTestResult.");
			// Returns the unreadable mounting-test response itself, which may be null.
			response = mountingTestValue;
		}
		return response;
	}

	/**
	 * Method for combining MY18 response values of FIELD_SilaOffOccured into a readable text.
	 * 
	 * @param silaOffValue the sila off response
	 * @param bundle       the resource bundle for translation
	 * @return the readable text
	 */
	private static ComplexResponse customizeMountingTestResultMy18(ComplexResponse silaOffValue, Utf8ResourceBundleFormatted bundle) {
		ComplexResponse response;
		// An unreadable response, or one with an unspecified text, is logged and returned as it
		// is, so the caller still gets the original failure.
		if(isComplexResponseStringValid(silaOffValue)) {
			switch (silaOffValue.toString()) {
			case "Sila off occured":
				response = new ComplexResponse(bundle.getString(BUNDLE_TEXT_SUCCESSFUL));
				break;
			case "Sila off not yet occured":
				response = new ComplexResponse(bundle.getString(BUNDLE_TEXT_NOT_SUCCESSFUL));
				break;
			default:
				LOGGER.warn("Error customizing mounting test result. FIELD_SilaOffOccured returned unspecified response.");
				response = silaOffValue;
				break;
			}
		} else {
			LOGGER.warn("Error customizing mounting test result. Could not read FIELD_SilaOffOccured.");
			response = silaOffValue;
		}
		return response;
	}

	public static ComplexResponse customizeProvidedEnergyOverLifetime(ComplexResponse value) {
		if (isComplexResponseStringValid(value)) {
			double kiloJoule = Double.parseDouble(value.toString());
			// Divides kilojoules by 3.6 to get watt-hours, since 1 Wh = 3.6 kJ. For example,
			// "36000" becomes "10000.0". The decimal separator follows the default locale. Text
			// that is not numeric throws NumberFormatException, which this method does not catch.
			return new ComplexResponse(String.format("%.1f", kiloJoule / 3.6));
		}
		return value;

	}
	
	/**
	 * Method for customizing response on FIELD_LastConnectedBatteryIds:
	 * serial number and part number of each of the five batteries, zero-only values become empty.
	 * 
	 * @param response        response which is covered
	 * @return customized list with serial and part numbers at the BCS_BAT* indices
	 */
	public static List<ComplexResponse> customizeLastConnectedBatteries(ComplexResponse response) {
		// Each add must use the next free index, because ArrayList.add(index, …) throws when the
		// index is larger than the current size. The ten BCS_BAT* constants therefore have to stay
		// 0..9 without gaps, and the calls have to stay in ascending index order.
		List<ComplexResponse> resultList= new ArrayList<ComplexResponse>();
		try {
		    resultList.add(BCS_BAT1_SERIALNUMBER_INDEX, new ComplexResponse(getSerialNumberValue(response, "ConnectedBattery_SerialNumber_01_newest")));
		    resultList.add(BCS_BAT1_PARTNUMBER_INDEX,   new ComplexResponse(getPartNumberValue(response,   "ConnectedBattery_PartNumber_01_newest")));
            resultList.add(BCS_BAT2_SERIALNUMBER_INDEX, new ComplexResponse(getSerialNumberValue(response, "ConnectedBattery_SerialNumber_02")));
            resultList.add(BCS_BAT2_PARTNUMBER_INDEX,   new ComplexResponse(getPartNumberValue(response,   "ConnectedBattery_PartNumber_02")));
            resultList.add(BCS_BAT3_SERIALNUMBER_INDEX, new ComplexResponse(getSerialNumberValue(response, "ConnectedBattery_SerialNumber_03")));
            resultList.add(BCS_BAT3_PARTNUMBER_INDEX,   new ComplexResponse(getPartNumberValue(response,   "ConnectedBattery_PartNumber_03")));
            resultList.add(BCS_BAT4_SERIALNUMBER_INDEX, new ComplexResponse(getSerialNumberValue(response, "ConnectedBattery_SerialNumber_04")));
            resultList.add(BCS_BAT4_PARTNUMBER_INDEX,   new ComplexResponse(getPartNumberValue(response,   "ConnectedBattery_PartNumber_04")));
            resultList.add(BCS_BAT5_SERIALNUMBER_INDEX, new ComplexResponse(getSerialNumberValue(response, "ConnectedBattery_SerialNumber_05_oldest")));
            resultList.add(BCS_BAT5_PARTNUMBER_INDEX,   new ComplexResponse(getPartNumberValue(response,   "ConnectedBattery_PartNumber_05_oldest")));
		} catch (ComplexResponse.DataAccessException ex) {
			// The first unreadable parameter ends the whole loop. Any entries already added are
			// dropped, so callers never get a half-filled list.
			LOGGER.error("Error getting response parameter value from {}", response, ex);
			// The complete response is set in each of the ten cells
			resultList.clear();
			// The ten cells match the ten BCS_BAT* indices, so callers can read any index. Each
			// cell holds the same original response, which may itself be null.
			for(int i=0; i<10; i++)
			    resultList.add(response);
		}
		return resultList;
	}
	
	private static String getSerialNumberValue(ComplexResponse response, String param) throws ComplexResponse.DataAccessException {
		// A null response or a blank parameter name yields "" without any lookup.
		if (response != null && StringUtils.isNotBlank(param)) {
			// A failing parameter lookup throws DataAccessException up to
			// customizeLastConnectedBatteries, which then fills all ten cells with the raw
			// response.
			String rawValue = response.getParameterByName(param).getValue().trim();
			// Only values made entirely of zeros, at least one, count as "no battery" and become
			// "". Because the value is trimmed first, " 000 " is also treated as empty. An empty
			// string does not match the pattern, so it is passed on to the helper.
			if (!ONLY_ZEROS_PATTERN.matcher(rawValue).find()) {
				return SerialNumberHelper.getSerialnumberBaPaVictor(rawValue);
			}
		}
		return "";
	}
	
	private static String getPartNumberValue(ComplexResponse response, String param) throws ComplexResponse.DataAccessException {
		if (response != null && StringUtils.isNotBlank(param)) {
			String rawValue = response.getParameterByName(param).getValue().trim();
			if (!ONLY_ZEROS_PATTERN.matcher(rawValue).find()) {
				return rawValue;
			}
		}
		return "";
	}
}
