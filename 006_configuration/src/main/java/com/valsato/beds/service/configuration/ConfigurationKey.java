/*
 * Enumerates the configuration entries, pairing each with the name it has in a configuration file
 * and with a resource-bundle key for its on-screen label. getFileKey returns the file name as
 * stored, while getLabel looks up the bundle key on every call, so the text follows whatever the
 * bundle returns at that moment.
 */
package com.valsato.beds.service.configuration;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

public enum ConfigurationKey
{
	/**
	 * These four labels are plain words, yet getLabel still passes them to the bundle as keys.
	 */
	FILE_VERSION ("fileVersion", "File version"),
	TOOL_VERSION ("diagnosticToolVersion", "Tool version"),
	FILE_DATE ("saveDate", "File date"),
	DONGLE_ID ("DongleId", "Dongle id"),

	DATE_OF_MANUFACTURE ("manufactureDate", "EBikeConfigurationTab.lblBikeDateOfManufacture.text"),
	PLACE_OF_MANUFACTURE ("mfgLocation", "EBikeConfigurationTab.lblBikeManufactureLocation.text"),
	BIKE_ID ("ebike", "EBikeConfigurationTab.lblBikeIDNumber.text"),
	
	KEY_NUMBER_BATTERY_LOCK ("batteryLockKey", "EBikeConfigurationTab.BatteryLockKey.label"),

    MAX_GEAR_RATIO ("maxGearRatio", "EBikeConfigurationTab.lblHighestGearRatio.text"),
    MIN_GEAR_RATIO ("minGearRatio", "EBikeConfigurationTab.lblLowestGearRatio.text"),
    WHEEL_CIRCUMFERENCE ("wheelSize", "EBikeConfigurationTab.lblWheelSizeCircumference.text"),
    WHEEL_CIRCUMFERENCE_CHECKSUM ("ChecksumWheelsize", "EBikeConfigurationTabVictor.checksumInputPanel.lblChecksumCircumference"),
    WHEEL_SIZE_CORRECTION ("wheelSizeCorrection", "EBikeConfigurationTab.lblWheelSizeCorrection.text"),

	/**
	 * Each INDEX and VALUE pair, here and for walk assist and display units, shares one label key,
	 * so both entries show the same label text.
	 */
	LIGHT_SWITCH_FUNCTION_INDEX ("lightSwitchingEnabled", "EBikeConfigurationTab.lblLightSwitchStatus.text"),
	LIGHT_SWITCH_FUNCTION_VALUE ("lightSwitchValue", "EBikeConfigurationTab.lblLightSwitchStatus.text"),
	
	WALK_ASSIST_INDEX ("walkAssistance", "EBikeConfigurationTab.lblWalkAssistance.text"),
	WALK_ASSIST_VALUE ("walkAssistValue", "EBikeConfigurationTab.lblWalkAssistance.text"),
	
	LIGHT_OUTPUT ("LightOutput", "EBikeConfigurationTab.LightOutput.label"),
	HIGH_POWER_PORT ("highPowerPort", "EBikeConfigurationTab.HighPowerPort.label"),
	LIGHT_POWER ("lightPower", "LightPower.label"),
	
	AUTO_DOWNSHIFT_VALUE ("autoDownShiftValue", "EBikeConfigurationTab.AutoDownShiftDefault.label"),
	/**
	 * Shares its label key with AUTO_DOWNSHIFT_VALUE above.
	 */
	AUTO_DOWNSHIFT_STARTGEAR ("defaultGear", "EBikeConfigurationTab.AutoDownShiftDefault.label"),
	/**
	 * The only constant with a null label key; it is identified by its file key alone.
	 */
	AUTO_DOWNSHIFT_COMPATIBILITY_MY18 ("autoDownShift", null), 

	ABS_PARAMETER_ID ("cffEbikeAbs", "EBikeConfigurationTab.lblBasVariant.text"),
	ABS_PARAMETER_ID_CHECKSUM ("ChecksumAbsParId", "EBikeServiceTab.ABS_DiagnosticTable.Data.ABS_VARIANT_ID_CHECKSUM"),

    DISPLAY_UNITS_OF_CYCLE_COMPUTER_INDEX ("distanceUnits", "EBikeConfigurationTab.lblUnitSelection.text"),
    DISPLAY_UNITS_OF_CYCLE_COMPUTER_VALUE ("distanceUnitValue", "EBikeConfigurationTab.lblUnitSelection.text"),
    CYCLE_COMPUTER_LANGUAGE ("language", "EBikeConfigurationTab.lblBuiLanaguage.text"),
    
    CFF_FILE ("cffFile", "EBikeContainerFile.selectedContainer.label"),
    
    CFF3_PRODUCT_LINE ("cff3ProductLine", "EBikeConfigurationTabVictor.lblProductLine.text"),
    CFF3_BIKE_TYPE ("cff3BikeType", "EBikeConfigurationTabVictor.lblBikeType.text"),
    CFF3_BIKE_MODEL ("cff3BikeModel", "EBikeConfigurationTab.lblModel.text"),
    
    INFO_TEXT ("infoText", "EBikeConfigurationTab.InfoText.label"),

    OEM_PARTNUMBER ("oemPartnumber", "PART_NUMBER"),

    CHECKSUM ("checksum", "Checksum");
    
	/**
	 * Enum static fields are initialized after the constants, which works here because the
	 * constructor never touches BUNDLE and only getLabel uses it.
	 */
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
	
	private final String key;
	/**
	 * A bundle key, not display text; it is resolved only in getLabel.
	 */
	private final String label;
	
	private ConfigurationKey (String key, String label)
	{
		this.key = key;
		this.label = label;
	}
	
	public String getFileKey()
	{
		return key;
	}
	
	public String getLabel()
	{
		return BUNDLE.getString(label);
	}

}
