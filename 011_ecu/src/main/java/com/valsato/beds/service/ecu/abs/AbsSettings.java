package com.valsato.beds.service.ecu.abs;

/**
 * This class groups a set of settings required for ABS configuration.
 */
public class AbsSettings {

    /**
     * Constructor.
     */
    private AbsSettings() {
    }

    /**
     * Enum for Brake Usage Histogram Services.
     */
    public enum BrakeUsageHistogramService {

        /**
         * EDR Deceleration event counter.
         */
        EDR_EC_DECELERATION("EDR_EventCounter_Deceleration_Read", "Common_Diagnostics_DataRecord_56"),

        /**
         * EDR Accumulator event counter.
         */
        EDR_EC_ACCUMULATOR("EDR_EventCounter_Accumulator_Read", "Common_Diagnostics_DataRecord_57"),

        /**
         * EDR Change of Mue event counter.
         */
        EDR_EC_CHANGE_MUE("EDR_EventCounter_Change_Mue_Read", "Common_Diagnostics_DataRecord_64"),

        /**
         * EDR Brake Pressure Caliper event counter.
         */
        EDR_BRAKE_EC_PRESSURE_CALIIPER("EDR_BrakeEventCounter_Pressure_Calliper_Read", "Common_Diagnostics_DataRecord_65"),

        /**
         * EDR ABS Pressure Caliper event counter.
         */
        EDR_ABS_EC_PRESSURE_CALIIPER("EDR_AbsEventCounter_Pressure_Calliper_Read", "Common_Diagnostics_DataRecord_68"),

        /**
         * EDR Speed event counter.
         */
        EDR_EC_SPEED("EDR_EventCounter_Speed_Read", "Common_Diagnostics_DataRecord_66"),

        /**
         * EDR ABSphase Caliper event counter.
         */
        EDR_EC_ABSPHASE_CALLIPER("EDR_EventCounter_ABSphase_Calliper_Read", "Common_Diagnostics_DataRecord_67"),

        /**
         * EDR ABS Info table.
         */
        EDR_ABS_INFOTABLE("EDR_ABS_InfoTable_Read", "Common_Diagnostics_DataRecord_69");

        /**
         * Name of the diagnostic service that reads this histogram. getServiceName returns it
         * unchanged.
         */
        private final String service;

        /**
         * Name of the data record parameter in the service reply. Record numbers do not follow
         * declaration order: CHANGE_MUE is 64, the ABS pressure caliper entry is 68, and it comes
         * before SPEED at 66. So values() order is not record order.
         */
        private final String parameter;

        BrakeUsageHistogramService(String service, String parameter) {
            this.service = service;
            this.parameter = parameter;
        }

        /**
         * Returns the name of the service.
         *
         * @return The name of the service.
         */
        public String getServiceName() {
            return service;
        }

        /**
         * Returns the name of the parameter.
         *
         * @return The name of the parameter.
         */
        public String getParameterName() {
            return parameter;
        }
    }

}
