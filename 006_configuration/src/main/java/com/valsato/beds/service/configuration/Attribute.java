/*
 * Holds the result vocabulary of configuration checks: Key names what is checked, and Value
 * carries a message for each outcome, mostly read once from the default resource bundle when the
 * class loads. A Value's message can embed a component name, which setComponent stores and getInfo
 * merges into the text through String.format. Each Value constant is a single shared instance, so
 * a component set on it is seen by every later caller of that constant until it is set again.
 */
package com.valsato.beds.service.configuration;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import org.apache.commons.lang3.StringUtils;

public final class Attribute {

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    public enum Key {CONTAINER_LOADED, CONTAINER_COMPATIBLE_WITH_BIKE, OPERATION_RESULT, PRODUCT_LINE_VALID,
                     BIKE_TYPE_VALID, BIKE_MODEL_VALID, ABS_VALID, CONTAINER_CONFIGURED_TO_BIKE}

    public enum Value {
        // General
        OK("No error occured."),

        // Container validation
        CONTAINER_HARDWARE_CONFIGURATION_INVALID(BUNDLE.getString("ContainerValidation.Error.HardwareConfiguration")),
        /**
         * CONTAINER_INVALID and CONTAINER_PARSING_ERROR read the same bundle entry, so their texts
         * match and only the constant tells them apart.
         */
        CONTAINER_INVALID(BUNDLE.getString("ContainerValidation.Error.Invalid")),
        CONTAINER_PARSING_ERROR(BUNDLE.getString("ContainerValidation.Error.Invalid")),
        CONTAINER_PRODUCT_LINE_MISSING(BUNDLE.getString("ContainerValidation.Error.ProductLine")),
        CONTAINER_BIKE_TYPE_MISSING(BUNDLE.getString("ContainerValidation.Error.BikeType")),
        CONTAINER_BIKE_MODEL_MISSING(
            "No bike model configured"),
        ABS_NOT_CONFIGURED("No ABS configured"),
        CONTAINER_APPLICATION_PARAMETER_MISSING(BUNDLE.getString("ContainerValidation.Error.ApplicationParameter")),
        CONTAINER_SOFTWARE_MISSING(BUNDLE.getString("ContainerValidation.Error.SoftwareMissing")),
        CONTAINER_SOFTWARE_OUTDATED(BUNDLE.getString("ContainerValidation.Error.SoftwareOld")),
        CONTAINER_HARDWARE_VARIANT_MISSING(BUNDLE.getString("ContainerValidation.Error.HardwareVariantMissing")),
        CONTAINER_SOFTWARE_VARIANT_MISSING(BUNDLE.getString("ContainerValidation.Error.SoftwareVariantMissing")),
        BIKE_IDENTIFICATION_ERROR(BUNDLE.getString("ContainerValidation.Error.ReadIdentification")),

        // CFF related
        READ_FROM_BIKE_FAILED("Reading configuration values from the bike failed."),
        WRITE_TO_BIKE_FAILED("Writing configuration values to the bike failed."),
        READ_FROM_FILE_FAILED("Reading configuration values from file failed."),
        WRITE_TO_FILE_FAILED("Writing configuration values to file failed.");

        private final String info; // Info or error message
        /**
         * Not final: it starts empty and setComponent replaces it on the shared constant.
         */
        private String      component;

        Value(String info) {
            this.info = info;
            this.component = "";
        }

        public String getComponent() {

            return component;
        }

        public void setComponent(String component) {

            this.component = component;
        }

        public String getInfo() {

            // A blank component returns the message unchanged; otherwise the message is used as a
            // format pattern, so a pattern "%s failed" with component "Drive" would give "Drive
            // failed".
            if (StringUtils.isBlank(component))
                return info;
            else
                return String.format(info, component);
        }
    }
}
