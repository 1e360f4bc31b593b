/*
 * Maps each data-mining item to a fixed string key that getCffKey returns. Constants are grouped
 * by component, and most groups repeat one pattern: component type, previous and current software
 * version, hardware version, flash update counter, progress list and error code list. The groups
 * differ only in the string prefix. Callers should read the string through getCffKey, because it
 * does not always follow the constant's name.
 */
package com.valsato.beds.service.datamining;

public enum DataMiningKey {
    /**
     * These two keys belong to no component group; BIKE_DATA_TYPE maps to "ebike-data-type", so a
     * key string cannot be built from the constant name.
     */
    READ_DATE("read-date"),
    BIKE_DATA_TYPE("ebike-data-type"),
    HMI_COMPONENT_TYPE("hmi-component-type"),
    HMI_SW_VERSION_PREVIOUS("hmi-sw-version-previous"),
    HMI_SW_VERSION("hmi-sw-version"),
    HMI_HW_VERSION("hmi-hw-version"),
    HMI_FLASH_UPDATE_COUNTER("hmi-flash-update-counter"),
    HMI_FLASH_UPDATE_PROGRESS_LIST("hmi-flash-update-progress-list"),
    HMI_FLASH_UPDATE_ERRORCODE_LIST("hmi-flash-update-error-code-list"),
    // DU DATA
    DU_DATA_BLOCK_COUNT("bdu-data-block-count"),
    DU_STAT_DATA_BLOCK("bdu-stat-data-block"),
    DU_COMPONENT_TYPE("bdu-component-type"),
    DU_SW_VERSION_PREVIOUS("bdu-sw-version-previous"),
    DU_SW_VERSION("bdu-sw-version"),
    DU_HW_VERSION("bdu-hw-version"),
    DU_FLASH_UPDATE_COUNTER("bdu-flash-update-counter"),
    DU_FLASH_UPDATE_PROGRESS_LIST("bdu-flash-update-progress-list"),
    DU_FLASH_UPDATE_ERRORCODE_LIST("bdu-flash-update-error-code-list"),
    // BMS1 DATA
    BMS1_DATA_BLOCK_COUNT("bms1-data-block-count"),
    BMS1_STAT_DATA_BLOCK("bms1-stat-data-block"),
    BMS1_COMPONENT_TYPE("bms1-component-type"),
    BMS1_SW_VERSION_PREVIOUS("bms1-sw-version-previous"),
    BMS1_SW_VERSION("bms1-sw-version"),
    BMS1_HW_VERSION("bms1-hw-version"),
    BMS1_FLASH_UPDATE_COUNTER("bms1-flash-update-counter"),
    BMS1_FLASH_UPDATE_PROGRESS_LIST("bms1-flash-update-progress-list"),
    BMS1_FLASH_UPDATE_ERRORCODE_LIST("bms1-flash-update-error-code-list"),
    // BMS2 DATA
    BMS2_DATA_BLOCK_COUNT("bms2-data-block-count"),
    BMS2_STAT_DATA_BLOCK("bms2-stat-data-block"),
    BMS2_COMPONENT_TYPE("bms2-component-type"),
    BMS2_SW_VERSION_PREVIOUS("bms2-sw-version-previous"),
    BMS2_SW_VERSION("bms2-sw-version"),
    BMS2_HW_VERSION("bms2-hw-version"),
    BMS2_FLASH_UPDATE_COUNTER("bms2-flash-update-counter"),
    BMS2_FLASH_UPDATE_PROGRESS_LIST("bms2-flash-update-progress-list"),
    BMS2_FLASH_UPDATE_ERRORCODE_LIST("bms2-flash-update-error-code-list"),
    // ABS
    ABS_SERIALNUMBER_HU("bas-serial-number"),
    ABS_KIT_NUMBER("bas-kit-number"), 
    /**
     * ABS_COMPONENT's string has no prefix at all, unlike every other ABS key.
     */
    ABS_COMPONENT("component"),
    ABS_SW_VERSION("bas-sw-version"),
    ABS_HW_VERSION("bas-hw-version"),
    ABS_DECELERATION("bas-deceleration"),
    ABS_ACCUMULATOR("bas-accumulator"),
    ABS_CHANGE_MUE("bas-change-ue"),
    ABS_BRAKE_PRESSURE("bas-brake-pressure"),
    ABS_PRESSURE("bas-abs-pressure"),
    ABS_SPEED("bas-speed"),
    ABS_PHASE_CALLIPER("bas-phase-calliper"),
    ABS_INFO_TABLE("bas-info-table"),
    ABS_RLC_DETECTION("bas-rlc-detection"),
    ABS_VEHICLE_DECELERATION("bas-vehicle-deceleration"),
    ABS_EVENT_COUNTER_SPEED2("bas-ec-speed2"),
    ABS_EVENT_COUNTER_DECELERATION2("bas-ec-deceleration2"),
    ABS_PRESSURES_AT_OUTLET_VALUE("bas-pressures-outlet-valve"),
    ABS_DURATION_IN_CONTROL("bas-duration-in-control"),
    ABS_TOTAL_OPERATING_TIME("bas-total-operating-time"),
    ABS_TOTAL_DISTANCE_DRIVEN("bas-total-distance-driven"),
    ABS_TOTAL_NUMBEROF_ABSANDRLM_BRAKEEVENTS("bas-total-num-of-abs-and-brake-events"),
    ABS_SILA_OFF_OCCURED("bas-sila-off-occured"),
    ABS_VARIANT_CODE("bas-abs-variant-code"),
    ABS_ERRORCODES("bas-errors"),
    /**
     * These four ABS constants use the "bdu-" prefix, the same one the DU group uses, so a new DU
     * key must not reuse "product-line", "bike-type", "wheel-size" or "errors".
     */
    ABS_BDU_PRODUCTLINE("bdu-product-line"),
    ABS_BDU_BIKETYPE("bdu-bike-type"),
    ABS_BDU_WHEELSIZE("bdu-wheel-size"),
    ABS_BDU_ERRORCODES("bdu-errors"),
    ABS_COMPONENT_TYPE("bas-component-type"),
    ABS_SW_VERSION_PREVIOUS("bas-sw-version-previous"),
    ABS_FLASH_UPDATE_COUNTER("bas-flash-update-counter"),
    ABS_FLASH_UPDATE_PROGRESS_LIST("bas-flash-update-progress-list"),
    ABS_FLASH_UPDATE_ERRORCODE_LIST("bas-flash-update-error-code-list"),
    // BCS
    BCS_COMPONENT_TYPE("bcs-component-type"),
    BCS_SW_VERSION_PREVIOUS("bcs-sw-version-previous"),
    BCS_SW_VERSION("bcs-sw-version"),
    BCS_HW_VERSION("bcs-hw-version"),
    BCS_FLASH_UPDATE_COUNTER("bcs-flash-update-counter"),
    BCS_FLASH_UPDATE_PROGRESS_LIST("bcs-flash-update-progress-list"),
    BCS_FLASH_UPDATE_ERRORCODE_LIST("bcs-flash-update-error-code-list"),
    // BCT
    BCT_COMPONENT_TYPE("bct-component-type"),
    BCT_SW_VERSION_PREVIOUS("bct-sw-version-previous"),
    BCT_SW_VERSION("bct-sw-version"),
    BCT_HW_VERSION("bct-hw-version"),
    BCT_FLASH_UPDATE_COUNTER("bct-flash-update-counter"),
    BCT_FLASH_UPDATE_PROGRESS_LIST("bct-flash-update-progress-list"),
    BCT_FLASH_UPDATE_ERRORCODE_LIST("bct-flash-update-error-code-list"),
    // BCT1
    BCT1_SW_VERSION("bct1-sw-version"),
    BCT1_HW_VERSION("bct1-hw-version"),
    BCT1_NOMINAL_ENERGY("bct1-nominal-energy"),
    BCT1_MEASURED_ENERGY("bct1-measured-energy"),
    BCT1_BMS_PART_NUMBER("bct1-bms-part-number"),
    BCT1_BMS_CHARGE_CYCLES("bct1-bms-charge-cycles"),
    BCT1_BMS_CELL_TYPE("bct1-bms-cell-type"),
    BCT1_BMS_AGE("bct1-bms-age"),
    // BCT2
    BCT2_TOTAL_OPERATION_TIME("bct2-total-operation-time"),
    /**
     * BCT2 strings shorten the constant names: "number of" is dropped and "failed" becomes
     * "error", as in BCT2_NUMBER_OF_DISCHARGES_FAILED to "bct2-discharges-error".
     */
    BCT2_NUMBER_OF_DISCHARGES("bct2-discharges"),
    BCT2_NUMBER_OF_MEASUREMENTS("bct2-measurements"),
    BCT2_NUMBER_OF_DISCHARGES_CANCELED("bct2-discharges-canceled"),
    BCT2_NUMBER_OF_DISCHARGES_FAILED("bct2-discharges-error"),
    BCT2_NUMBER_OF_MEASUREMENTS_CANCELED("bct2-measurements-canceled"),
    BCT2_NUMBER_OF_MEASUREMENTS_FAILED("bct2-measurements-error"),
    BCT2_SERIAL_NUMBER("bct2-serial-number"),
    // BCT3
    BCT3_SERIAL_NUMBER("bct3-serial-number"),
    BCT3_MAX_EXTERNAL_CURRENT_LIFETIME("bct3-max-bms-current-olt-ext-adc"),
    BCT3_MIN_EXTERNAL_CURRENT_LIFETIME("bct3-min-bms-current-olt-ext-adc"),
    BCT3_MAX_EXTERNAL_VOLTAGE_LIFETIME("bct3-max-bms-voltage-olt-ext-adc"),
    BCT3_MAX_FAN_VOLTAGE_LIFETIME("bct3-fan-voltage-olt-int-adc"),
    BCT3_MAX_INTERNAL_CURRENT_LIFETIME("bct3-max-bms-current-olt-int-adc"),
    BCT3_MIN_INTERNAL_CURRENT_LIFETIME("bct3-min-bms-current-olt-int-adc"),
    BCT3_MAX_TEMP_LIFETIME_SENSOR1("bct3-max_temp-sensor1"),
    BCT3_MIN_TEMP_LIFETIME_SENSOR1("bct3-min-temp-sensor1"),
    BCT3_MAX_TEMP_LIFETIME_SENSOR2("bct3-max-temp-sensor2"),
    BCT3_MIN_TEMP_LIFETIME_SENSOR2("bct3-min-temp-sensor2"),
    // System properties
    SYSTEM_OS_NAME("os-name"),
    SYSTEM_OS_BUILD_NUMBER("os-build-number"),
    SYSTEM_OS_SYSTEM_TYPE("os-system-type"),
    SYSTEM_OS_PROCESSOR("os-processor"),
    SYSTEM_OS_PLATFORM("os-platform"),
    /**
     * The semicolon ends the constant list, so new constants go above it. No two constants here
     * share a string, and that must stay true for a string to identify one constant.
     */
    SYSTEM_OS_RAM("os-ram");

    /**
     * Set once by the constructor and final, so each constant's key never changes.
     */
    private final String cffKey;

    DataMiningKey(final String cffKey) {
        this.cffKey = cffKey;
    }

    /**
     * Returns the string exactly as given in the declaration; for example, SYSTEM_OS_RAM gives
     * "os-ram".
     */
    public String getCffKey() {
        return this.cffKey;
    }
}
