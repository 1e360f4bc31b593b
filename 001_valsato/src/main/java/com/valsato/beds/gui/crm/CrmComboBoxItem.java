/*
 * Defines the fixed choices shown in the CRM combo boxes: countries, product families and lines,
 * gear types, light, walk-assist and high-power-port settings, applications and ABS. Each constant
 * carries a value, a resource-bundle key and an optional XML text. toString gives the label shown
 * on screen, translated in the default locale. getTextForXml gives the text written to XML, and
 * getElementFromXmlText maps that text back to a constant. The name prefix passed to
 * getElementFromXmlText picks the group, because groups share texts such as "true" and "false".
 */
package com.valsato.beds.gui.crm;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

enum CrmComboBoxItem {
    COUNTRY_BE("BE", "Belgien"),
    COUNTRY_BG("BG", "Bulgarien"),
    COUNTRY_DK("DK", "Daenemark"),
    COUNTRY_DE("DE", "Deutschland"),
    COUNTRY_EE("EE", "Estland"),
    COUNTRY_FI("FI", "Finnland"),
    COUNTRY_FR("FR", "Frankreich"),
    COUNTRY_GR("GR", "Griechenland"),
    COUNTRY_IE("IE", "Irland"),
    COUNTRY_IT("IT", "Italien"),
    COUNTRY_HR("HR", "Kroatien"),
    COUNTRY_LV("LV", "Lettland"),
    COUNTRY_LT("LT", "Litauen"),
    COUNTRY_LU("LU", "Luxemburg"),
    COUNTRY_MT("MT", "Malta"),
    COUNTRY_NL("NL", "Niederlande"),
    COUNTRY_AT("AT", "Oesterreich"),
    COUNTRY_PL("PL", "Polen"),
    COUNTRY_PT("PT", "Portugal"),
    COUNTRY_RO("RO", "Rumaenien"),
    COUNTRY_SE("SE", "Schweden"),
    COUNTRY_SK("SK", "Slowakei"),
    COUNTRY_SI("SI", "Slowenien"),
    COUNTRY_ES("ES", "Spanien"),
    COUNTRY_CZ("CZ", "Tschechien"),
    COUNTRY_HU("HU", "Ungarn"),
    COUNTRY_GB("GB", "VereinigtesKoenigreich"),
    COUNTRY_CY("CY", "Zypern"),
    COUNTRY_CH("CH", "Schweiz"), // Non-EU
    COUNTRY_NO("NO", "Norwegen"), // Non-EU
    COUNTRY_AD("AD", "Andorra"), // Non-EU
    COUNTRY_MC("MC", "Monaco"), // Non-EU
    COUNTRY_SM("SM", "SanMarino"), // Non-EU
    COUNTRY_LI("LI", "Liechtenstein"), // Non-EU
    COUNTRY_JE("JE", "Jersey"), // Non-EU
    COUNTRY_IM("IM", "IsleOfMan"), // Non-EU
    COUNTRY_GG("GG", "Guernsey"), // Non-EU
    COUNTRY_AL("AL", "Albanien"), // Non-EU
    COUNTRY_MK("MK", "Mazedonien"), // Non-EU
    COUNTRY_ME("ME", "Montenegro"), // Non-EU
    COUNTRY_RS("RS", "Serbien"), // Non-EU
    COUNTRY_TR("TR", "Tuerkei"), // Non-EU
    COUNTRY_US("US", "USA"), // Non-EU
    COUNTRY_CA("CA", "Kanada"), // Non-EU
    COUNTRY_JP("JP", "Japan"), // Non-EU
    COUNTRY_AU("AU", "Australien"), // Non-EU
    COUNTRY_NZ("NZ", "Neuseeland"), // Non-EU
    COUNTRY_KR("KR", "SuedKorea"), // Non-EU
    /**
     * Product families use the three-argument form, so the XML text, for example
     * "X37_CLA_DriveUnits", differs from both the short value and the translated label.
     */
    PRODUCT_FAMILY_BBP("BBP", "BATTERY", "X37_CLA_PowerPacks"),
    PRODUCT_FAMILY_BBP2("BBP2", "BATTERY", "X37_CLA_PowerPacks_2"),
    PRODUCT_FAMILY_BDU("BDU", "EBikeServiceTab.TAB_DU", "X37_CLA_DriveUnits"),
    PRODUCT_FAMILY_BUI("BUI", "EBikeServiceTab.TAB_HMI", "X37_CLA_HMI"),
    PRODUCT_FAMILY_BRC("BRC", "Remote", "X37_CLA_Remote"),
    PRODUCT_FAMILY_BCS("BCS", "Charger", "X37_CLA_Chargers"),
    PRODUCT_FAMILY_ABS("ABS", "ComponentType.COMP_BBA100", "X37_CLA_ABS"),
    PRODUCT_FAMILY_BCT("BCT", "EBikeServiceTab.TAB_BCT", "X37_CLA_CapacityTester"),
    PRODUCT_FAMILY_OTHERS("OTHERS", "OtherSparePartsAndAccessories", "X37_CLA_OtherSparePartsAndAccessories"),
    /**
     * With a null key, these constants are labelled and serialized by their literal text; for
     * example, "Cargo Line BDU4xx" is both the label and the XML text.
     */
    PRODUCT_LINE_PERFORMANCE_SPEED_BDU4("Performance Line Speed BDU4xx", null),
    PRODUCT_LINE_PERFORMANCE_SPEED_BDU2("Performance Line Speed BDU2xx", null),
    PRODUCT_LINE_CARGO_SPEED_BDU4("Cargo Line Speed BDU4xx", null),
    PRODUCT_LINE_CARGO_BDU4("Cargo Line BDU4xx", null),
    PRODUCT_LINE_PERFORMANCE_CX_BDU4("Performance Line CX BDU4xx", null),
    PRODUCT_LINE_PERFORMANCE_CX_BDU2("Performance Line CX BDU2xx", null),
    PRODUCT_LINE_PERFORMANCE_BDU3("Performance Line BDU3xx", null),
    PRODUCT_LINE_PERFORMANCE_BDU2("Performance Line BDU2xx", null),
    PRODUCT_LINE_ACTIVE_PLUS_BDU3("Active Line Plus BDU3xx", null),
    PRODUCT_LINE_ACTIVE_BDU3("Active Line BDU3xx", null),
    PRODUCT_LINE_ACTIVE_BDU2("Active Line BDU2xx", null),
    PRODUCT_LINE_CLASSIC_PLUS("Classic Line Plus", null),
    /**
     * One-argument constants take the constant name as their value and have no XML text, so
     * getTextForXml falls back to the English translation of the key.
     */
    GEARTYPE_1_KETTE("EBikeApplication.bikeModel.derailleurgear"),
    GEARTYPE_1_NABE("EBikeApplication.bikeModel.hubgear"),
    LIGHT_SWITCH_STATUS_OFF("EBikeConfigurationTabVictor.lightSwitchingOption.DEACTIVATED"),
    LIGHT_SWITCH_STATUS_SWITCHABLE("EBikeConfigurationTabVictor.lightSwitchingOption.SWITCHABLE"),
    LIGHT_SWITCH_STATUS_ON("EBikeConfigurationTabVictor.lightSwitchingOption.PERMANENT_ON"),
    /**
     * "false" and "true" occur again for the high-power port and, as "true"/"false", for ABS, so a
     * reverse lookup by XML text alone would be ambiguous.
     */
    WALKASSISTANT_DEACTIVATED("WA_D", "EBikeConfigurationTab.DISABLED", "false"),
    WALKASSISTANT_ACTIVATED("WA_A", "EBikeConfigurationTab.ENABLED", "true"),
    LIGHT_OUTPUT_6V("6 V", null),
    LIGHT_OUTPUT_12V("12 V", null),
    HIGHPOWERPORT_DEACTIVATED("HPP_D", "EBikeConfigurationTab.DISABLED", "false"),
    HIGHPOWERPORT_ACTIVATED("HPP_A", "EBikeConfigurationTab.ENABLED", "true"),
    APPLICATION_SPORT("EBikeApplication.bikeType.sport"),
    APPLICATION_EMTB("PieChart.EMTB"),
    APPLICATION_EMTB_165("Crm.application.emtb.crankLength"),
    APPLICATION_STANDARD("Crm.application.standard"),
    APPLICATION_EROAD("Crm.application.eroad"),
    APPLICATION_EGRAVEL("Crm.application.egravel"),
    APPLICATION_OTHERS("Crm.application.others"),
    ABS_YES("Yes", "Yes", "true"),
    ABS_NO("No", "No", "false"),;

    /**
     * BUNDLE supplies labels in the default locale; BUNDLE_EN supplies English text for XML, so
     * the stored text does not depend on the user's language.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private static final Utf8ResourceBundleFormatted BUNDLE_EN = ResourceBundleFactory.newDefaultResourceBundle(Locale.ENGLISH);

    private final String value;
    /**
     * May be null, and then the label falls back to crmXmlText.
     */
    private final String bundleKey;
    /**
     * Null only for one-argument constants.
     */
    private final String crmXmlText;

    private CrmComboBoxItem(String bundleKey) {
        this.value = this.name();
        this.bundleKey = bundleKey;
        this.crmXmlText = null;
    }

    /**
     * The first argument is both the value and the XML text, so country constants serialize as
     * their code, for example "DE".
     */
    private CrmComboBoxItem(String value, String text) {
        this.value = value;
        this.bundleKey = text;
        this.crmXmlText = value;
    }

    private CrmComboBoxItem(String value, String text, String crmXmlText) {
        this.value = value;
        this.bundleKey = text;
        this.crmXmlText = crmXmlText;
    }

    /**
     * Returns the value of this enum.
     *
     * @return The value of this enum.
     */
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Only two-argument constants with a null key get here; their XML text equals the value,
        // so it is never null.
        if (this.bundleKey == null) {
            return crmXmlText;
        } else {
            String result = BUNDLE.getString(bundleKey);
            // Both battery families share the key "BATTERY", so a suffix is needed to tell their
            // labels apart.
            if (this == PRODUCT_FAMILY_BBP) {
                result = result + " 1 (Single/DualBatt)";
            } else if (this == PRODUCT_FAMILY_BBP2) {
                result = result + " 2 (DualBatt)";
            }
            return result;
        }
    }

    public String getTextForXml() {
        // Null only for one-argument constants; for example, GEARTYPE_1_NABE writes the English
        // text of "EBikeApplication.bikeModel.hubgear".
        if (crmXmlText == null) {
            return BUNDLE_EN.getString(bundleKey);
        } else {
            return crmXmlText;
        }
    }

    /**
     * Returns the correct CrmComboBoxItem Object for an given value and namePrefix.
     *
     * @param value      A String value which has to return a CrmComboBoxItem.
     * @param namePrefix The CrmComboBoxItem enum starts with this prefix.
     * @return CrmComboBoxItem if value/namePrefix are available, otherwise null.
     */
    public static CrmComboBoxItem getElementFromXmlText(String value, String namePrefix) {
        // Scans the constants in declaration order and returns the first match. With prefix
        // "HIGHPOWERPORT" and value "true", it returns HIGHPOWERPORT_ACTIVATED. An empty prefix
        // matches every name, and a null prefix matches none, so the result is null.
        for (CrmComboBoxItem element : CrmComboBoxItem.values()) {
            if (StringUtils.startsWith(element.name(), namePrefix) && StringUtils.equals(element.getTextForXml(), value)) {
                return element;
            }
        }
        return null;
    }
}
