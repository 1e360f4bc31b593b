/*
 * Builds one CRM report object for an e-bike from the values the diagnostic datapool holds, and
 * later adds what the user typed into the CRM form. The constructor stamps the report with the
 * current date and time, the tool version and the dongle id. It then adds one typed section for
 * each connected component. A bike with a BCT connected gets only the BCT and battery-1 sections.
 * finalizeXmlForSending must run afterwards: it adds the contact and case fields and attaches
 * either the read-out drive unit or a manual drive unit configuration. Datapool values pass
 * through getComplexResponseValueEnglish, which turns negative responses into English text and
 * sets the shared flag that hasNegativResponses reports.
 */
package com.valsato.beds.gui.crm;

import com.valsato.beds.diagnosticdatapool.api.serviceparameter.AbsServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.BcsServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.BctServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.Bms2ServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.BmsServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.DuServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.EShiftServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.HmiServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.display.helpers.CustomizeResponsesForDisplaying;
import com.valsato.beds.service.crmclient.xml.BAS100Type;
import com.valsato.beds.service.crmclient.xml.BBP2XxType;
import com.valsato.beds.service.crmclient.xml.BCS250;
import com.valsato.beds.service.crmclient.xml.BCT100Type;
import com.valsato.beds.service.crmclient.xml.BDUxxxType;
import com.valsato.beds.service.crmclient.xml.BUI21XType;
import com.valsato.beds.service.crmclient.xml.BUI25XType;
import com.valsato.beds.service.crmclient.xml.BUI27XType;
import com.valsato.beds.service.crmclient.xml.BUI33XType;
import com.valsato.beds.service.crmclient.xml.BUI35XType;
import com.valsato.beds.service.crmclient.xml.CUI1XxType;
import com.valsato.beds.service.crmclient.xml.CaseInfoType;
import com.valsato.beds.service.crmclient.xml.DTCType;
import com.valsato.beds.service.crmclient.xml.DUxxxManualType;
import com.valsato.beds.service.crmclient.xml.EBikeCRMType;
import com.valsato.beds.service.crmclient.xml.ECUType;
import com.valsato.beds.service.crmclient.xml.EShiftType;
import com.valsato.beds.service.crmclient.xml.IBDType;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.beds.service.ecu.impl.du.AssistanceMode;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.BmsIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.DuIdentification;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.configuration.HmiIdentification;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.common.util.SerialNumberHelper;
import com.valsato.ebike.utils.ConfigUtil;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fills the XML data structures needed for CRM transport with manual data and
 * data from the datapool.
 */
class CrmXmlData {

    private static final Logger LOGGER = LoggerFactory.getLogger(CrmXmlData.class);
    /**
     * The report always uses English text, whatever locale the UI runs in, because every bundle
     * lookup and customizer in this class receives BUNDLE_EN.
     */
    private static final Locale DISPLAY_LOCALE = Locale.ENGLISH;
    /**
     * Used for three things: DTC descriptions, the text of negative responses, and the display
     * customizers that take a bundle argument.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE_EN = ResourceBundleFactory.newDefaultResourceBundle(DISPLAY_LOCALE);
    /**
     * Fallback that getSummary uses for a mode key missing from the statistics map; its empty text
     * fails the isNotBlank check, so a missing mode adds nothing to the sum.
     */
    private static final ComplexResponse DEFAULT_RESPONSE = new ComplexResponse("");

    /**
     * Root report; created once in the constructor, filled by createXML and finalizeXmlForSending,
     * and returned as the same live instance by getEbikeCrmType.
     */
    private final EBikeCRMType xmlReport;
    /**
     * Supplies the bike identification (which components are connected and their types), the
     * service parameter datapool and the dongle id.
     */
    private final CrmInternalFactory crmFactory;

    /**
     * The drive unit section is held here rather than put into the report at construction;
     * setDuData attaches it at finalize time. It stays null when no drive unit was read out, and
     * isDuConnected tests exactly that.
     */
    private BDUxxxType bduType;
    /**
     * Whichever HMI section the component-type switch in setBuiXmlData created. It is null when no
     * HMI is connected or the type matches no case; the HMI serial and part number getters read
     * from it.
     */
    private ECUType hmiType;
    /**
     * Sections for battery 1 and battery 2; setBbpXmlData assigns one of them depending on
     * isBatteryTwo.
     */
    private ECUType bms1Type;
    private ECUType bms2Type;
    /**
     * On the BCT path, bctType and bms1Type are the only component fields that can be set; the
     * others stay null and their getters return empty strings.
     */
    private ECUType bctType;
    private ECUType bcsType;
    private ECUType absType;

    /**
     * Set to true when a negative response other than REQUEST_OUT_OF_RANGE reaches
     * getComplexResponseValueEnglish with ignoreNegativeResponse false; nothing resets it back to
     * false.
     */
    private boolean foundNegativResponse;

    private static final String NON_PRINTABLES_REGEX = "[^\\p{Print}]";

    /**
     * All datapool values are read here, at construction, so the datapool must already hold the
     * read-out values when the object is created.
     */
    public CrmXmlData(CrmInternalFactory crmFactory) {
        this.crmFactory = crmFactory;
        // The flag starts false; createXML, called below in this same constructor, may set it
        // while reading responses.
        this.foundNegativResponse = false;
        this.xmlReport = new EBikeCRMType();

        // Runs last because it needs crmFactory and xmlReport assigned above.
        createXML();
    }

    private void createXML() {
        // Date and time are taken from one instant, so the report date and the offset time always
        // match; the offset comes from the system default zone.
        ZonedDateTime reportTimeDate = ZonedDateTime.now(ZoneId.systemDefault());
        this.xmlReport.setReportDate(reportTimeDate.toLocalDate());
        this.xmlReport.setReportTime(reportTimeDate.toOffsetDateTime().toOffsetTime());

        this.xmlReport.setPcToolVersion(ConfigUtil.getDisplayVersion());

        // The IBD section must exist before the dongle id is set here and before
        // finalizeXmlForSending writes the contact fields into it.
        this.xmlReport.setIbd(new IBDType());
        this.xmlReport.getIbd().setDongleId(crmFactory.getTokenPluginProxy().getId());

        // BCT branch: the report gets the BCT section and, if present, battery 1; the return skips
        // every other component. The drive unit is never read on this path, so bduType stays null
        // and setDuData can only use a manual configuration.
        if (crmFactory.getConfigurationManager().getBikeIdentification().isBctConnected()) {
            this.xmlReport.setBct100(setBctXmlData());
            if (crmFactory.getConfigurationManager().getBikeIdentification().isBms1Connected()) {
                // On the BCT path, battery 1 goes into the single bbp2XxBct slot rather than into
                // the bbp2Xx list.
                this.xmlReport.setBbp2XxBct(setBbpXmlData(crmFactory.getConfigurationManager().getBikeIdentification().getBms1Identification()));
            }
            return;
        }

        // Battery 1 is added before battery 2 further down, so when both are connected battery 1
        // is the first list entry.
        if (crmFactory.getConfigurationManager().getBikeIdentification().isBms1Connected()) {
            this.xmlReport.getBbp2Xx().add(setBbpXmlData(crmFactory.getConfigurationManager().getBikeIdentification().getBms1Identification()));
        }
        if (crmFactory.getConfigurationManager().getBikeIdentification().isHmiConnected()) {
            // setBuiXmlData writes its section into xmlReport itself, so its return value is not
            // needed here.
            setBuiXmlData();
        }
        if (crmFactory.getConfigurationManager().getBikeIdentification().isDuConnected()) {
            // Kept aside; it is attached to the report, or replaced by manual data, in setDuData.
            this.bduType = setDuXmlData();
        }
        if (crmFactory.getConfigurationManager().getBikeIdentification().isBms2Connected()) {
            this.xmlReport.getBbp2Xx().add(setBbpXmlData(crmFactory.getConfigurationManager().getBikeIdentification().getBms2Identification()));
        }
        if (crmFactory.getConfigurationManager().getBikeIdentification().isAbsConnected()) {
            this.xmlReport.setBas100(setBasXmlData());
        }
        if (crmFactory.getConfigurationManager().getBikeIdentification().isEshiftConnected()) {
            this.xmlReport.setEShift(setEshiftXmlData());
        }
        if (crmFactory.getConfigurationManager().getBikeIdentification().isBcsConnected()) {
            this.xmlReport.setBcs250(setBcsData());
        }
    }

    /**
     * Reflects only responses read during construction; finalizeXmlForSending reads no datapool
     * values, so calling it does not change the result.
     */
    protected boolean hasNegativResponses() {
        return foundNegativResponse;
    }

    /**
     * Returns the live report rather than a copy, so changes made later by finalizeXmlForSending
     * are visible through an earlier reference.
     */
    protected EBikeCRMType getEbikeCrmType() {
        return this.xmlReport;
    }

    /**
     * Get manual data from UI and set them in CrmXmlData object.
     */
    protected void finalizeXmlForSending(CrmMainMaskPanel crmMainMaskPanel, String contactEmail, Optional<CrmManualConfigurationDialogModel> optionalCrmManualConfigurationDialogModel) {
        // The two combo boxes are cast to CrmComboBoxItem, so each needs a selected item of that
        // type: a null selection throws NullPointerException and another type throws
        // ClassCastException.
        this.xmlReport.getIbd().setContactEmail(contactEmail);
        this.xmlReport.getIbd().setContactName(crmMainMaskPanel.getTxtContactName().getText());
        this.xmlReport.getIbd().setCountry(((CrmComboBoxItem) crmMainMaskPanel.getCmbCountry().getSelectedItem()).getTextForXml());
        this.xmlReport.getIbd().setCustomerNumber(crmMainMaskPanel.getTxtCustomnumber().getText());

        // A fresh CaseInfoType is created on every call, so calling this again replaces the
        // earlier case info rather than merging into it.
        this.xmlReport.setCaseInfo(new CaseInfoType());
        this.xmlReport.getCaseInfo().setCrossExchange(crmMainMaskPanel.getChbCrossExchange().isSelected());
        this.xmlReport.getCaseInfo().setDateOfPurchase(crmMainMaskPanel.getTxtPurchaseDate().getDate());
        this.xmlReport.getCaseInfo().setErrorDescription(crmMainMaskPanel.getTxtErrorDescription().getText());
        this.xmlReport.getCaseInfo().setProductFamily(((CrmComboBoxItem) crmMainMaskPanel.getCmbProductfamily().getSelectedItem()).getTextForXml());
        this.xmlReport.getCaseInfo().setSerialNumberManual(crmMainMaskPanel.getTxtSerialNumber().getText());
        this.xmlReport.getCaseInfo().setPartNumberManual(crmMainMaskPanel.getTxtPartNumber().getText());

        // Runs last so the drive unit choice is made after all form fields are in place.
        setDuData(optionalCrmManualConfigurationDialogModel);
    }

    private void setDuData(Optional<CrmManualConfigurationDialogModel> optionalCrmManualConfigurationDialogModel) {
        // Read-out drive unit data takes precedence over a manual configuration. Each branch
        // clears the other field, so the report holds at most one of bduxxx and duxxxmanual. If
        // neither source exists, both fields keep their earlier values and only an error is
        // logged.
        if (bduType != null) {
            this.xmlReport.setDuxxxmanual(null);
            this.xmlReport.setBduxxx(bduType);
        } else if (optionalCrmManualConfigurationDialogModel.isPresent()) {
            this.xmlReport.setBduxxx(null);
            this.xmlReport.setDuxxxmanual(createDuxxxmanual(optionalCrmManualConfigurationDialogModel.get()));
        } else {
            LOGGER.error("There is no connected bdu data and no manual bdu configuration. This should never happen.");
        }
    }

    /**
     * Chooses the report section by HMI component type, copies the shared identity fields into it
     * plus the extra fields that family has, attaches the HMI error memory, and records the
     * section in hmiType.
     */
    private EBikeCRMType setBuiXmlData() {
        HmiIdentification hmi = crmFactory.getConfigurationManager().getBikeIdentification().getHmiIdentification();

        // HMI values are read with ignoreNegativeResponse true: a negative response still becomes
        // English text but does not set foundNegativResponse.
        String hwVersion = getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(HmiServiceParameter.HW_VERSION), true);
        String partNo = getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(HmiServiceParameter.PART_NUMBER), true);
        String productCode = getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(HmiServiceParameter.PRODUCT_CODE), true);
        // The serial number is kept as the raw response because most HMI families convert it
        // through their own SerialNumberHelper method in the switch below.
        ComplexResponse serialNumber = crmFactory.getServiceParameterDatapool().getServiceParameter(HmiServiceParameter.SERIAL_NUMBER);
        String swVersion = getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(HmiServiceParameter.SW_VERSION), true);
        // The error memory is read once, before the switch, and used only if a section was
        // created.
        DtcResponse dtcResponse = crmFactory.getServiceParameterDatapool().getErrorMemoryContent(ServiceParameter.Ecu.HMI);

        ECUType targetHmi = null;

        // Component types that match no case leave targetHmi null. The report then gets no HMI
        // section and no HMI DTCs, and the HMI getters return "".
        switch (hmi.getComponentType()) {
            case COMP_BUI270:
            case COMP_BUI275:
                this.xmlReport.setBui27X(new BUI27XType());
                this.xmlReport.getBui27X().setHwVersion(hwVersion);
                this.xmlReport.getBui27X().setPartNumber(partNo);
                this.xmlReport.getBui27X().setProductCode(productCode);
                // BUI27x serial numbers are converted with the BUI27x helper before formatting.
                this.xmlReport.getBui27X().setSerialNumber(getComplexResponseValueEnglish(SerialNumberHelper.getSerialnumberBui27x(serialNumber), true));
                this.xmlReport.getBui27X().setSwVersion(swVersion);
                this.xmlReport.getBui27X().setFblMode(hmi.isBootLoader());
                this.xmlReport.getBui27X().setHwSample(hmi.isHwSample());
                this.xmlReport.getBui27X().setSwSample(hmi.isSwSample());
                this.xmlReport.getBui27X().setSwVersionFrontEnd(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.SW_VERSION_FRONTEND), true));
                this.xmlReport.getBui27X().setSwVersionMap(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.MAP_VERSION_REQUIRED), true));
                this.xmlReport.getBui27X().setBatteryChargeState(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.BATTERY_CHARGE_VALUE), true));
                // UDAM_DATA is fetched once for each of the four modes; each call pulls one named
                // sub-parameter out of the list response through
                // getComplexResponseListValueEnglish.
                this.xmlReport.getBui27X().setUdam1(getComplexResponseListValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.UDAM_DATA), "UserDefinedAssistanceMode1", true));
                this.xmlReport.getBui27X().setUdam2(getComplexResponseListValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.UDAM_DATA), "UserDefinedAssistanceMode2", true));
                this.xmlReport.getBui27X().setUdam3(getComplexResponseListValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.UDAM_DATA), "UserDefinedAssistanceMode3", true));
                this.xmlReport.getBui27X().setUdam4(getComplexResponseListValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.UDAM_DATA), "UserDefinedAssistanceMode4", true));
                // Saved so the DTCs below can be attached to whichever section was created.
                targetHmi = this.xmlReport.getBui27X();
                break;
            case COMP_BUI250:
            case COMP_BUI251:
            case COMP_BUI255:
                this.xmlReport.setBui25X(new BUI25XType());
                this.xmlReport.getBui25X().setHwVersion(hwVersion);
                this.xmlReport.getBui25X().setPartNumber(partNo);
                this.xmlReport.getBui25X().setProductCode(productCode);
                // BUI25x uses its own serial conversion; like BUI21x it also reports the distance
                // unit, but it has no UDAM fields.
                this.xmlReport.getBui25X().setSerialNumber(getComplexResponseValueEnglish(SerialNumberHelper.getSerialnumberBui25x(serialNumber), true));
                this.xmlReport.getBui25X().setSwVersion(swVersion);
                this.xmlReport.getBui25X().setFblMode(hmi.isBootLoader());
                this.xmlReport.getBui25X().setHwSample(hmi.isHwSample());
                this.xmlReport.getBui25X().setSwSample(hmi.isSwSample());
                this.xmlReport.getBui25X().setDistanceUnit(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.DISTANCE_UNIT), true));
                targetHmi = this.xmlReport.getBui25X();
                break;
            case COMP_BUI210:
            case COMP_BUI215:
                this.xmlReport.setBui21X(new BUI21XType());
                this.xmlReport.getBui21X().setHwVersion(hwVersion);
                this.xmlReport.getBui21X().setPartNumber(partNo);
                this.xmlReport.getBui21X().setProductCode(productCode);
                this.xmlReport.getBui21X().setSerialNumber(getComplexResponseValueEnglish(SerialNumberHelper.getSerialnumberBui21x(serialNumber), true));
                this.xmlReport.getBui21X().setSwVersion(swVersion);
                this.xmlReport.getBui21X().setFblMode(hmi.isBootLoader());
                this.xmlReport.getBui21X().setHwSample(hmi.isHwSample());
                this.xmlReport.getBui21X().setSwSample(hmi.isSwSample());
                this.xmlReport.getBui21X().setDistanceUnit(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.DISTANCE_UNIT), true));
                // BUI21x is the only family here that also reports the battery status.
                this.xmlReport.getBui21X().setStatusBattery(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.BATTERY_STATE), true));
                targetHmi = this.xmlReport.getBui21X();
                break;
            case COMP_BUI330:
                this.xmlReport.setBui330(new BUI33XType());
                this.xmlReport.getBui330().setHwVersion(hwVersion);
                this.xmlReport.getBui330().setPartNumber(partNo);
                this.xmlReport.getBui330().setProductCode(productCode);
                // BUI330 adds only the battery charge state to the shared identity fields.
                this.xmlReport.getBui330().setSerialNumber(getComplexResponseValueEnglish(SerialNumberHelper.getSerialnumberBui33x(serialNumber), true));
                this.xmlReport.getBui330().setSwVersion(swVersion);
                this.xmlReport.getBui330().setFblMode(hmi.isBootLoader());
                this.xmlReport.getBui330().setHwSample(hmi.isHwSample());
                this.xmlReport.getBui330().setSwSample(hmi.isSwSample());
                this.xmlReport.getBui330().setBatteryChargeState(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.BATTERY_CHARGE_VALUE), true));
                targetHmi = this.xmlReport.getBui330();
                break;
            case COMP_BUI350:
                this.xmlReport.setBui350(new BUI35XType());
                this.xmlReport.getBui350().setHwVersion(hwVersion);
                this.xmlReport.getBui350().setPartNumber(partNo);
                this.xmlReport.getBui350().setProductCode(productCode);
                // The serial number response is passed in as it is.
                this.xmlReport.getBui350().setSerialNumber(getComplexResponseValueEnglish(serialNumber, true));
                this.xmlReport.getBui350().setSwVersion(swVersion);
                this.xmlReport.getBui350().setFblMode(hmi.isBootLoader());
                this.xmlReport.getBui350().setHwSample(hmi.isHwSample());
                this.xmlReport.getBui350().setSwSample(hmi.isSwSample());
                // BUI350 reports the same extra fields as BUI27x: front-end and map versions,
                // battery charge state and the four UDAM values.
                this.xmlReport.getBui350().setSwVersionFrontEnd(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.SW_VERSION_FRONTEND), true));
                this.xmlReport.getBui350().setSwVersionMap(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.MAP_VERSION_REQUIRED), true));
                this.xmlReport.getBui350().setBatteryChargeState(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.BATTERY_CHARGE_VALUE), true));
                this.xmlReport.getBui350().setUdam1(getComplexResponseListValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.UDAM_DATA), "UserDefinedAssistanceMode1", true));
                this.xmlReport.getBui350().setUdam2(getComplexResponseListValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.UDAM_DATA), "UserDefinedAssistanceMode2", true));
                this.xmlReport.getBui350().setUdam3(getComplexResponseListValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.UDAM_DATA), "UserDefinedAssistanceMode3", true));
                this.xmlReport.getBui350().setUdam4(getComplexResponseListValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                        HmiServiceParameter.UDAM_DATA), "UserDefinedAssistanceMode4", true));
                targetHmi = this.xmlReport.getBui350();
                break;
            case COMP_CUI100:
                this.xmlReport.setCui1Xx(new CUI1XxType());
                this.xmlReport.getCui1Xx().setHwVersion(hwVersion);
                this.xmlReport.getCui1Xx().setPartNumber(partNo);
                this.xmlReport.getCui1Xx().setProductCode(productCode);
                // As with BUI350, the CUI100 serial is formatted without a family-specific
                // conversion.
                this.xmlReport.getCui1Xx().setSerialNumber(getComplexResponseValueEnglish(serialNumber, true));
                this.xmlReport.getCui1Xx().setSwVersion(swVersion);
                this.xmlReport.getCui1Xx().setFblMode(hmi.isBootLoader());
                this.xmlReport.getCui1Xx().setHwSample(hmi.isHwSample());
                this.xmlReport.getCui1Xx().setSwSample(hmi.isSwSample());
                targetHmi = this.xmlReport.getCui1Xx();
                break;
            default:
                break;
        }
        // DTC bundle keys for the HMI use the prefix "HMI".
        if (targetHmi != null) {
            setDtcXmlData(targetHmi, "HMI", dtcResponse);
        }
        // Assigned even when null, so the HMI getters return "" for an unmatched type.
        this.hmiType = targetHmi;

        return this.xmlReport;
    }

    /**
     * Reads every drive unit value with the single-argument formatter, so a negative response
     * (other than REQUEST_OUT_OF_RANGE) sets foundNegativResponse. The finished section is
     * returned to createXML and is not added to the report here.
     */
    private BDUxxxType setDuXmlData() {
        DuIdentification du = crmFactory.getConfigurationManager().getBikeIdentification().getDuIdentification();
        ComponentType componentType = du.getComponentType();
        BDUxxxType bduXml = new BDUxxxType();
        bduXml.setHwVersion(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.HW_VERSION)));
        bduXml.setSwVersion(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.SW_VERSION)));
        bduXml.setFblMode(du.isBootLoader());
        bduXml.setHwSample(du.isHwSample());
        bduXml.setSwSample(du.isSwSample());
        bduXml.setApplicationId(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.APPLICATION_ID)));
        bduXml.setProductLine(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.PRODUCT_LINE)));
        bduXml.setBikeType(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.BIKE_TYPE)));
        bduXml.setDateOfManufacture(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.BIKE_DATE_OF_MANUFACTURE)));
        bduXml.setPartNumber(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.PART_NUMBER)));
        bduXml.setSerialNumber(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.SERIAL_NUMBER)));
        bduXml.setBikeId(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.BIKE_ID)));
        bduXml.setHighestGearRatio(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.HIGHEST_WHEEL_RATIO)));
        bduXml.setLowestGearRatio(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.LOWEST_WHEEL_RATIO)));
        bduXml.setWheelCircumference(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.WHEELSIZE_CIRCUMFERENCE)));
        // The light switch mode is turned into English display text before formatting.
        bduXml.setLightSwitchStatus(getComplexResponseValueEnglish(CustomizeResponsesForDisplaying.customizeLightSwitchingMode(
                crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.LIGHT_SWITCH_STATUS), BUNDLE_EN)));
        bduXml.setWalkAssist(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.WALK_ASSIST_STATE)));
        bduXml.setTotalActiveOperatingTime(getComplexResponseValueEnglish(
                crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.TOT_ACTIVE_OPERATINGTIME_WITH_ASSIST)));
        bduXml.setTotalOperatingTime(getComplexResponseValueEnglish(
                crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.TOT_PASSIVE_OPERATINGTIME_WITHOUT_ASSIST)));
        bduXml.setMaxSpeedAssistance(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.MAX_SPEED_FOR_ASSISTANCE)));
        bduXml.setProductCode(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.PRODUCT_CODE)));
        bduXml.setWheelSizeCorrection(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.WHEELSIZE_CORRECTION)));
        // The second argument is true only for drive units that are neither BDU1xx nor BDU2xx,
        // which changes how the light output level is customized.
        bduXml.setLightOutput(getComplexResponseValueEnglish(CustomizeResponsesForDisplaying.customizeLightPowerSupplyLevel(
                crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.LIGHT_OUTPUT), (!componentType.isBDU1xx() && !componentType.isBDU2xx()))));
        bduXml.setDriveOff(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.DRIVE_OFF_STATE)));
        bduXml.setEBikeAbsVariant(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.ABS_VARIANT_ID)));
        bduXml.setHmiLess(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.HMI_LESS_SYSTEM)));
        bduXml.setOdometer(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.ODOMETER)));
        bduXml.setManipulation(getComplexResponseValueEnglish(CustomizeResponsesForDisplaying.customizeManipulationDetected(
                crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.MANIPULATION), BUNDLE_EN)));
        bduXml.setNumberDetectedManipulations(
                getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.MANIPULATIONS_NUMBER)));
        // The auto-gear state comes from the eShift identification rather than from the datapool.
        bduXml.setEshiftAutoGear(getComplexResponseValueEnglish(crmFactory.getConfigurationManager().getBikeIdentification().getEShiftIdentification().getAutoGearStateResponse()));
        bduXml.setEshiftAutoDownShift(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.AUTO_DOWN_SHIFT)));
        bduXml.setEshiftDefaultGear(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.DEFAULT_GEAR)));

        // energy consumption data
        ServiceParameter[] dataDuStatistic = new ServiceParameter[] {
            DuServiceParameter.ASSISTANCE_MODE_DISTANCE_OFF,
            DuServiceParameter.ASSISTANCE_MODE_DISTANCE_SPORT,
            DuServiceParameter.ASSISTANCE_MODE_DISTANCE_TURBO,
            DuServiceParameter.ASSISTANCE_MODE_DISTANCE_ECO,
            DuServiceParameter.ASSISTANCE_MODE_DISTANCE_TOUR,
            DuServiceParameter.ASSISTANCE_MODE_DISTANCE_USER1,
            DuServiceParameter.ASSISTANCE_MODE_DISTANCE_USER2,
            DuServiceParameter.ASSISTANCE_MODE_DISTANCE_USER3,
            DuServiceParameter.ASSISTANCE_MODE_DISTANCE_USER4,
            DuServiceParameter.ASSISTANCE_MODE_ENERGY_SPORT,
            DuServiceParameter.ASSISTANCE_MODE_ENERGY_TURBO,
            DuServiceParameter.ASSISTANCE_MODE_ENERGY_ECO,
            DuServiceParameter.ASSISTANCE_MODE_ENERGY_TOUR,
            DuServiceParameter.ASSISTANCE_MODE_ENERGY_USER1,
            DuServiceParameter.ASSISTANCE_MODE_ENERGY_USER2,
            DuServiceParameter.ASSISTANCE_MODE_ENERGY_USER3,
            DuServiceParameter.ASSISTANCE_MODE_ENERGY_USER4
        };
        // Each assistance mode's distance and energy is also stored as its own field; the array
        // above is used only for the consumption figure below.
        bduXml.setDistanceWithoutAssistance(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                DuServiceParameter.ASSISTANCE_MODE_DISTANCE_OFF)));
        bduXml.setDistanceSport(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                DuServiceParameter.ASSISTANCE_MODE_DISTANCE_SPORT)));
        bduXml.setDistanceTurbo(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                DuServiceParameter.ASSISTANCE_MODE_DISTANCE_TURBO)));
        bduXml.setDistanceEco(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                DuServiceParameter.ASSISTANCE_MODE_DISTANCE_ECO)));
        bduXml.setDistanceTour(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                DuServiceParameter.ASSISTANCE_MODE_DISTANCE_TOUR)));
        bduXml.setDistanceUdam1(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                DuServiceParameter.ASSISTANCE_MODE_DISTANCE_USER1)));
        bduXml.setDistanceUdam2(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                DuServiceParameter.ASSISTANCE_MODE_DISTANCE_USER2)));
        bduXml.setDistanceUdam3(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                DuServiceParameter.ASSISTANCE_MODE_DISTANCE_USER3)));
        bduXml.setDistanceUdam4(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                DuServiceParameter.ASSISTANCE_MODE_DISTANCE_USER4)));
        bduXml.setEnergySport(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                DuServiceParameter.ASSISTANCE_MODE_ENERGY_SPORT)));
        bduXml.setEnergyTurbo(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                DuServiceParameter.ASSISTANCE_MODE_ENERGY_TURBO)));
        bduXml.setEnergyEco(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                DuServiceParameter.ASSISTANCE_MODE_ENERGY_ECO)));
        bduXml.setEnergyTour(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                DuServiceParameter.ASSISTANCE_MODE_ENERGY_TOUR)));
        bduXml.setEnergyUdam1(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                DuServiceParameter.ASSISTANCE_MODE_ENERGY_USER1)));
        bduXml.setEnergyUdam2(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                DuServiceParameter.ASSISTANCE_MODE_ENERGY_USER2)));
        bduXml.setEnergyUdam3(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                DuServiceParameter.ASSISTANCE_MODE_ENERGY_USER3)));
        bduXml.setEnergyUdam4(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(
                DuServiceParameter.ASSISTANCE_MODE_ENERGY_USER4)));
        // Collectors.toMap throws NullPointerException on null values, so a missing parameter is
        // replaced by a "0.0" response before collecting. The map is keyed by each parameter's
        // text, and getSummary looks entries up by names it builds from ASSIST_MODE_DISTANCE_ and
        // ASSIST_MODE_ENERGY_ plus a mode.
        bduXml.setEnergyComnsumption(calcEnergyComnsumption(crmFactory.getServiceParameterDatapool().getServiceParameterBundle(Arrays.asList(dataDuStatistic)).entrySet().stream().collect(Collectors.toMap(x -> x.getKey().getText(),
                x -> x.getValue() != null ? x.getValue() : new ComplexResponse("0.0")))));

        // Second-generation drive units (BDU2xx) report the disabler identifier as it is; for all
        // others it is customized according to the disabler status.
        boolean gen2Du = crmFactory.getConfigurationManager().getBikeIdentification().getDuIdentification().getComponentType().isBDU2xx();

        // These fields use getPositiveComplexResponseValue: a negative response gives "" and does
        // not set foundNegativResponse.
        bduXml.setHighPowerPort(getPositiveComplexResponseValue(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.HIGH_POWER_PORT)));
        bduXml.setLightPower(getPositiveComplexResponseValue(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.LIGHT_POWER)));
        bduXml.setEBikeDisablerFunction(getPositiveComplexResponseValue(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.DISABLER_FUNCTION_STATUS)));
        bduXml.setEBikeDisablerStatus(getPositiveComplexResponseValue(crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.DISABLER_STATUS)));
        if (gen2Du) {
            bduXml.setEBikeDisablerIdent(getPositiveComplexResponseValue(
                    crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.DISABLER_RECOVERY_IDENTIFIER)));
        } else {
            bduXml.setEBikeDisablerIdent(getPositiveComplexResponseValue(CustomizeResponsesForDisplaying.customizeDisablerIdentNumberDependingOnStatus(
                    crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.DISABLER_RECOVERY_IDENTIFIER),
                    crmFactory.getServiceParameterDatapool().getServiceParameter(DuServiceParameter.DISABLER_STATUS))));
        }

        // DTC bundle keys use the prefix "DU" on CLASSIC_PLUS systems and "BDU" otherwise.
        String ecu = crmFactory.getConfigurationManager().getBikeIdentification().getSystemType() == Constants.SystemType.CLASSIC_PLUS ? "DU" : "BDU";
        setDtcXmlData(bduXml, ecu, crmFactory.getServiceParameterDatapool().getErrorMemoryContent(ServiceParameter.Ecu.DU));

        return bduXml;
    }

    /**
     * Fills the BCT section with negative responses ignored for the flag, attaches the BCT error
     * memory and stores the section for the BCT getters.
     */
    private BCT100Type setBctXmlData() {
        EcuIdentification bct = crmFactory.getConfigurationManager().getBikeIdentification().getBctIdentification();
        BCT100Type bctXml = new BCT100Type();
        bctXml.setHwVersion(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BctServiceParameter.HW_VERSION), true));
        bctXml.setPartNumber(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BctServiceParameter.PART_NUMBER), true));
        bctXml.setProductCode(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BctServiceParameter.PRODUCT_CODE), true));
        bctXml.setSerialNumber(
                getComplexResponseValueEnglish(SerialNumberHelper.getSerialnumberBct(crmFactory.getServiceParameterDatapool().getServiceParameter(BctServiceParameter.SERIAL_NUMBER)), true));
        bctXml.setSwVersion(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BctServiceParameter.SW_VERSION), true));
        bctXml.setFblMode(bct.isBootLoader());
        bctXml.setHwSample(bct.isHwSample());
        bctXml.setSwSample(bct.isSwSample());
        setDtcXmlData(bctXml, "BCT", crmFactory.getServiceParameterDatapool().getErrorMemoryContent(ServiceParameter.Ecu.BCT));
        this.bctType = bctXml;

        return bctXml;
    }

    /**
     * One method serves both batteries. isBatteryTwo selects the parameter set
     * (Bms2ServiceParameter or BmsServiceParameter), the battery id (2 or 1), the error memory and
     * the field that keeps the section. The fields filled are the same in both branches.
     */
    private BBP2XxType setBbpXmlData(BmsIdentification bms) {
        BBP2XxType bbpXml = new BBP2XxType();
        bbpXml.setFblMode(bms.isBootLoader());
        bbpXml.setHwSample(bms.isHwSample());
        bbpXml.setSwSample(bms.isSwSample());
        // DTC bundle keys use "BMS" on CLASSIC_PLUS systems and "BBP" otherwise, for either
        // battery.
        String ecu = crmFactory.getConfigurationManager().getBikeIdentification().getSystemType() == Constants.SystemType.CLASSIC_PLUS ? "BMS" : "BBP";
        if (bms.isBatteryTwo()) {
            // bms2 data
            bbpXml.setHwVersion(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.HW_VERSION)));
            bbpXml.setSwVersion(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.SW_VERSION)));
            bbpXml.setPartNumber(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.PART_NUMBER)));
            bbpXml.setSerialNumber(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.SERIAL_NUMBER)));
            bbpXml.setBatteryVoltage(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.BATTERY_VOLTAGE)));
            bbpXml.setLowestBtteryCellVoltage(getComplexResponseValueEnglish(
                    crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.LOWEST_BATTERY_CELL_VOLTAGE)));
            bbpXml.setBatteryTemperature(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.BATTERY_TEMPERATURE)));
            bbpXml.setBatteryChargeState(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.BATTERY_CHARGE_STATE)));
            bbpXml.setBatteryDeactivated(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.BATTERY_DEACTIVATION)));
            bbpXml.setNumberFullChargeCycles(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.LOAD_CYCLES)));
            bbpXml.setMaxPackTemperatureOl(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.MAX_TEMP_LIFETIME)));
            bbpXml.setDurationThermalProtection(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.DURATION_THERMAL_PROTECTION)));
            bbpXml.setProvidedAhOl(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.PROV_AH_OVER_LIFETIME)));
            bbpXml.setProductCode(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.PRODUCT_CODE)));
            bbpXml.setMinPackTemperatureOl(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.MIN_PACK_TEMPERATURE)));
            bbpXml.setBatterycode(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.BATTERY_CODE)));
            bbpXml.setCellDebalanceTime(
                    getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.BATTERY_CELLDEBALANCE_TIME)));
            bbpXml.setCellDebalanceValue(
                    getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.BATTERY_CELLDEBALANCE_THRESHOLDVOLTAGE)));
            bbpXml.setCellType(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(Bms2ServiceParameter.BATTERY_CELLTYPE)));
            // Battery id 2 marks the second battery within the report.
            bbpXml.setBatteryID(2);
            setDtcXmlData(bbpXml, ecu, crmFactory.getServiceParameterDatapool().getErrorMemoryContent(ServiceParameter.Ecu.BMS2));
            this.bms2Type = bbpXml;
        } else {
            // bms1 data
            bbpXml.setHwVersion(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.HW_VERSION)));
            bbpXml.setSwVersion(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.SW_VERSION)));
            bbpXml.setPartNumber(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.PART_NUMBER)));
            bbpXml.setSerialNumber(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.SERIAL_NUMBER)));
            bbpXml.setBatteryVoltage(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.BATTERY_VOLTAGE)));
            bbpXml.setLowestBtteryCellVoltage(getComplexResponseValueEnglish(
                    crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.LOWEST_BATTERY_CELL_VOLTAGE)));
            bbpXml.setBatteryTemperature(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.BATTERY_TEMPERATURE)));
            bbpXml.setBatteryChargeState(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.BATTERY_CHARGE_STATE)));
            bbpXml.setBatteryDeactivated(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.BATTERY_DEACTIVATION)));
            bbpXml.setNumberFullChargeCycles(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.LOAD_CYCLES)));
            bbpXml.setMaxPackTemperatureOl(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.MAX_TEMP_LIFETIME)));
            bbpXml.setDurationThermalProtection(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.DURATION_THERMAL_PROTECTION)));
            bbpXml.setProvidedAhOl(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.PROV_AH_OVER_LIFETIME)));
            bbpXml.setProductCode(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.PRODUCT_CODE)));
            bbpXml.setMinPackTemperatureOl(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.MIN_PACK_TEMPERATURE)));
            bbpXml.setBatterycode(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.BATTERY_CODE)));
            bbpXml.setCellDebalanceTime(
                    getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.BATTERY_CELLDEBALANCE_TIME)));
            bbpXml.setCellDebalanceValue(
                    getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.BATTERY_CELLDEBALANCE_THRESHOLDVOLTAGE)));
            bbpXml.setCellType(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BmsServiceParameter.BATTERY_CELLTYPE)));
            // Battery id 1 marks the first battery, both in the bbp2Xx list and in the BCT-path
            // slot.
            bbpXml.setBatteryID(1);
            setDtcXmlData(bbpXml, ecu, crmFactory.getServiceParameterDatapool().getErrorMemoryContent(ServiceParameter.Ecu.BMS1));
            this.bms1Type = bbpXml;
        }

        return bbpXml;
    }

    /**
     * Fills the ABS section with the identification flags, datapool values and customized test
     * results, then attaches the ABS error memory and stores the section for the ABS getters.
     */
    private BAS100Type setBasXmlData() {
        BAS100Type basXml = new BAS100Type();
        EcuIdentification bas = crmFactory.getConfigurationManager().getBikeIdentification().getAbsIdentification();
        basXml.setFblMode(bas.isBootLoader());
        basXml.setHwSample(bas.isHwSample());
        basXml.setSwSample(bas.isSwSample());
        basXml.setSwVersion(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(AbsServiceParameter.SW_VERSION)));
        basXml.setHwVersion(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(AbsServiceParameter.HW_VERSION)));
        basXml.setPartNumber(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(AbsServiceParameter.PART_NUMBER)));
        basXml.setProductCode(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(AbsServiceParameter.PRODUCT_CODE)));
        // The ABS serial is converted with the BAS100 helper before formatting.
        basXml.setSerialNumber(
                getComplexResponseValueEnglish(SerialNumberHelper.getSerialnumberBas100(crmFactory.getServiceParameterDatapool().getServiceParameter(AbsServiceParameter.SERIAL_NUMBER))));
        basXml.setNumberBasControlsOl(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(AbsServiceParameter.NUMBER_OF_CONTROLS)));
        basXml.setEBikeAbsVariant(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(AbsServiceParameter.VARIANT_CODE)));

        // Reading the ABS software version can throw DataAccessException. In that case the
        // assembly check is left unset, the error is logged, and the remaining fields are still
        // filled.
        try {
            basXml.setAssemblyCheck(getComplexResponseValueEnglish(
                    CustomizeResponsesForDisplaying.customizeMountingTestResult(crmFactory.getServiceParameterDatapool().getServiceParameter(AbsServiceParameter.SAFETY_LAMP_DEACTIVATION_EVENT),
                            crmFactory.getServiceParameterDatapool().getServiceParameter(AbsServiceParameter.EXTENDED_WSS_MOUNTING_TEST_RESULT),
                            BUNDLE_EN, bas.getSwVersionResponse().getVersion())));
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Error parsing moutnig test result", ex);
        }

        basXml.setNumberSwUpdatesOl(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(AbsServiceParameter.FLASH_COUNTER)));
        basXml.setPartNumberHydraulicUnit(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(AbsServiceParameter.PARTNUMBER_KIT)));
        // Front and back wheel-speed-sensor test states are each turned into English text with the
        // same customizer.
        basXml.setWssTestBack(getComplexResponseValueEnglish(CustomizeResponsesForDisplaying.customizeWSSTestStatus(
                crmFactory.getServiceParameterDatapool().getServiceParameter(AbsServiceParameter.WSS_MOUNTING_TEST_BACK_STATUS), BUNDLE_EN)));
        basXml.setWssTestFront(getComplexResponseValueEnglish(CustomizeResponsesForDisplaying.customizeWSSTestStatus(
                crmFactory.getServiceParameterDatapool().getServiceParameter(AbsServiceParameter.WSS_MOUNTING_TEST_FRONT_STATUS), BUNDLE_EN)));
        setDtcXmlData(basXml, "ABS", crmFactory.getServiceParameterDatapool().getErrorMemoryContent(ServiceParameter.Ecu.ABS));
        absType = basXml;

        return basXml;
    }

    /**
     * Unlike the other components, the eShift section gets no FBL or sample flags and no DTCs, and
     * it is not kept in a field, so no serial or part number getter covers it.
     */
    private EShiftType setEshiftXmlData() {
        EShiftType eshiftXml = new EShiftType();
        eshiftXml.setHwVersion(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(EShiftServiceParameter.HW_VERSION)));
        // The displayed serial number is built from both the serial number and the vendor id
        // responses.
        eshiftXml.setSerialNumber(getComplexResponseValueEnglish(
                CustomizeResponsesForDisplaying.customizeSerialNumberEshift(crmFactory.getServiceParameterDatapool().getServiceParameter(EShiftServiceParameter.SERIAL_NUMBER),
                        crmFactory.getServiceParameterDatapool().getServiceParameter(EShiftServiceParameter.VENDOR_ID))));
        eshiftXml.setSwVersion(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(EShiftServiceParameter.SW_VERSION)));
        eshiftXml.setGearBoxType(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(EShiftServiceParameter.GEARBOX_TYPE)));
        eshiftXml.setNumberOfGears(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(EShiftServiceParameter.NUMBER_OF_GEARS)));
        eshiftXml.setVendorInfo(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(EShiftServiceParameter.VENDOR_ID)));

        return eshiftXml;
    }

    private BCS250 setBcsData() {
        BCS250 bcsXml = new BCS250();
        EcuIdentification bcs = crmFactory.getConfigurationManager().getBikeIdentification().getBcsIdentification();
        bcsXml.setHwSample(bcs.isHwSample());
        bcsXml.setSwSample(bcs.isSwSample());
        bcsXml.setFblMode(bcs.isBootLoader());
        bcsXml.setHwVersion(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BcsServiceParameter.HW_VERSION)));
        bcsXml.setSwVersion(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BcsServiceParameter.SW_VERSION)));
        bcsXml.setPartNumber(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BcsServiceParameter.PART_NUMBER)));
        bcsXml.setProductCode(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BcsServiceParameter.PRODUCT_CODE)));
        bcsXml.setSerialNumber(getComplexResponseValueEnglish(crmFactory.getServiceParameterDatapool().getServiceParameter(BcsServiceParameter.SERIAL_NUMBER)));

        // Delivered charge over lifetime is customized for display before formatting.
        bcsXml.setAhDeliveredOl(getComplexResponseValueEnglish(CustomizeResponsesForDisplaying.customizeProvidedEnergyOverLifetime(
                crmFactory.getServiceParameterDatapool().getServiceParameter(BcsServiceParameter.DELIVERED_CHARGE_OVER_LIFETIME))));
        // Always set to an empty string; no battery history is read.
        bcsXml.setLastConnectedBatteries("");
        setDtcXmlData(bcsXml, "BCS", crmFactory.getServiceParameterDatapool().getErrorMemoryContent(ServiceParameter.Ecu.BCS));
        this.bcsType = bcsXml;
        return bcsXml;
    }

    /**
     * A positive response with DTCs adds one entry per DTC; a positive empty list adds nothing. A
     * negative response adds a single placeholder entry with an empty code. A response that is
     * neither positive nor negative adds nothing. Negative error memory here never sets
     * foundNegativResponse.
     */
    private void setDtcXmlData(final ECUType ecuType, final String ecu, final DtcResponse dtcResponse) {
        if (dtcResponse.isPositive()) {
            if (dtcResponse.getDtcs().isEmpty()) {
                return;
            }
            dtcResponse.getDtcs().forEach(dtc -> {

                StringBuilder keyDescription = new StringBuilder();
                keyDescription.append("ErrorManagerConfiguration.");
                // Builds keys such as "ErrorManagerConfiguration.HMI.<hex code>.description"; the
                // ecu prefix is upper-cased so it matches the bundle keys for every caller.
                keyDescription.append(ecu.toUpperCase());
                keyDescription.append(".");
                keyDescription.append(dtc.getHexCode());
                keyDescription.append(".description");

                String description = BUNDLE_EN.getString(keyDescription.toString());
                // A lookup result equal to the key is treated as a missing entry, and the DTC's
                // own text is used as the description instead.
                if (description.equals(keyDescription.toString())) {
                    description = dtc.getText();
                }

                DTCType dtcXml = new DTCType();
                dtcXml.setErrorCode(dtc.getHexCode());
                dtcXml.setDescription(description);
                ecuType.getDtcs().add(dtcXml);
            });
        } else {
            if (dtcResponse.isNegative()) {
                DTCType dtcXml = new DTCType();
                dtcXml.setErrorCode("");
                // The placeholder's empty error code shows that the error memory could not be
                // read, as opposed to being empty.
                dtcXml.setDescription(BUNDLE_EN.getString("EBikeServiceTab.NEGATIVE_RESPONSE"));
                ecuType.getDtcs().add(dtcXml);
            }
        }
    }

    /**
     * Returns "" for null. Otherwise it takes the sub-parameter named by udam and wraps its value
     * in a new response, so the value is formatted like any single value. If that lookup throws
     * DataAccessException, the whole list response is formatted instead.
     */
    private String getComplexResponseListValueEnglish(ComplexResponse response, String udam, boolean ignoreNegativeResponse) {
        if (response == null) {
            return "";
        }
        try {
            response = new ComplexResponse(response.getParameterByName(udam).getValue());
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("error parsing list response", ex);
        }
        return getComplexResponseValueEnglish(response, ignoreNegativeResponse);
    }

    /**
     * With ignoreNegativeResponse false, negative responses count toward hasNegativResponses.
     */
    private String getComplexResponseValueEnglish(ComplexResponse response) {
        return getComplexResponseValueEnglish(response, false);
    }

    /**
     * Returns "" for null. A positive response gives its text with non-printable characters
     * removed. A negative response gives the English text for its error key, and sets the flag
     * unless it is ignored or is REQUEST_OUT_OF_RANGE. If the negative code cannot be read, the
     * result is "".
     */
    private String getComplexResponseValueEnglish(ComplexResponse response, boolean ignoreNegativeResponse) {
        if (response == null) {
            return "";
        } else {
            if (response.isPositive()) {
                return removeNonPrintableChars(response.toString());
            } else {
                try {
                    NegativeResponse negativ = response.getNegativeResponse();
                    if (!ignoreNegativeResponse) {
                        if (negativ != NegativeResponse.REQUEST_OUT_OF_RANGE) {
                            foundNegativResponse = true;
                        }
                    }
                    return BUNDLE_EN.getString(negativ.getErrorTextKey());
                } catch (ComplexResponse.DataAccessException ex) {
                    LOGGER.error("Error parsing negative response", ex);
                    return "";
                }
            }
        }
    }

    /**
     * Used where a negative response should leave the field empty; it never sets
     * foundNegativResponse, because only positive responses reach the formatter.
     */
    private String getPositiveComplexResponseValue(ComplexResponse response) {
        if ((response == null) || (!response.isPositive())) {
            return "";
        }
        return getComplexResponseValueEnglish(response, false);
    }

    /**
     * Computes (energy × 100 / 3600) / distance over the assistance modes. For example, energy
     * 7200 over distance 40 gives 200 / 40 = "5.0". It returns "0.0" when no HMI is connected,
     * when the HMI is neither BUI25x nor Nyon, or when the distance sum is zero, which also avoids
     * dividing by zero.
     */
    private String calcEnergyComnsumption(Map<String, ComplexResponse> dataDuStatistic) {
        if (crmFactory.getConfigurationManager().getBikeIdentification().isHmiConnected()) {
            HmiIdentification hmi = crmFactory.getConfigurationManager().getBikeIdentification().getHmiIdentification();
            double sumDistance = 0;
            double sumEnergy = 0;
            if (hmi.getComponentType().isBUI25x()) {
                sumDistance = getSummary(false, false, dataDuStatistic); //no UDAM for BUI25X
                sumEnergy = getSummary(true, false, dataDuStatistic);
            } else if (hmi.getComponentType().isNyon()) {
                sumDistance = getSummary(false, true, dataDuStatistic);
                sumEnergy = getSummary(true, true, dataDuStatistic);
            }

            if (sumDistance != 0) {
                // String.format without a locale uses the default format locale, so the decimal
                // separator follows the system locale.
                return String.format("%.1f", (sumEnergy * 100 / 3600) / sumDistance);
            }
        }
        return "0.0";
    }

    /**
     * Sums one quantity over the basic assistance modes, plus the user modes when hasUserModes is
     * true, by looking up prefix + mode in the map. Non-positive, blank and non-numeric values are
     * skipped, so they add zero. For example, distances "12.5" and "7.5" with the other modes at
     * "0.0" sum to 20.0.
     */
    private double getSummary(final boolean forEnergy, final boolean hasUserModes, Map<String, ComplexResponse> dataDuStatistic) {
        if (dataDuStatistic.isEmpty()) {
            return 0;
        }

        String keyStart = "ASSIST_MODE_DISTANCE_";
        if (forEnergy) {
            keyStart = "ASSIST_MODE_ENERGY_";
        }

        List<AssistanceMode> modes = new LinkedList<>();
        modes.addAll(Arrays.asList(AssistanceMode.getBasicModes()));
        if (hasUserModes) {
            modes.addAll(Arrays.asList(AssistanceMode.getUserModes()));
        }

        double summary = 0;
        for (int i = 0; i < modes.size(); i++) {
            // A mode missing from the map falls back to DEFAULT_RESPONSE and so adds nothing.
            ComplexResponse response = dataDuStatistic.getOrDefault(keyStart + modes.get(i), DEFAULT_RESPONSE);
            if (response.isPositive() && StringUtils.isNotBlank(response.toString())) {
                try {
                    summary += Double.parseDouble(response.toString());
                } catch (NumberFormatException ex) {
                    // The bad value is logged and the loop continues with the next mode.
                    LOGGER.warn("Value '{}' is not double. Ignore it.", response);
                }
            }
        }
        return summary;
    }

    /**
     * Null and empty input both return "", so callers always get a non-null string.
     */
    private String removeNonPrintableChars(final String value) {
        if (StringUtils.isEmpty(value)) {
            return "";
        }
        return value.replaceAll(NON_PRINTABLES_REGEX, "");
    }

    /**
     * Copies the manual dialog values one to one. Boolean fields come from Boolean.parseBoolean of
     * the item text, so only "true" in any letter case gives true, and any other text gives false.
     */
    private DUxxxManualType createDuxxxmanual(CrmManualConfigurationDialogModel manualDuConfig) {
        DUxxxManualType duxxxManualType = new DUxxxManualType();
        duxxxManualType.setApplicationId(manualDuConfig.getApplicationId().getTextForXml());
        duxxxManualType.setBikeId(manualDuConfig.getBikeId());
        duxxxManualType.setBrand(manualDuConfig.getBrand());
        duxxxManualType.setEBikeAbsVariant(Boolean.parseBoolean(manualDuConfig.getAbsVariant().getTextForXml()));
        duxxxManualType.setExternalReference(manualDuConfig.getExternalReference());
        duxxxManualType.setGearRatio(manualDuConfig.getGearratio());
        duxxxManualType.setGearType1(manualDuConfig.getGeartype1().getTextForXml());
        duxxxManualType.setGearType2(manualDuConfig.getGeartype2());
        duxxxManualType.setHighPowerPort(Boolean.parseBoolean(manualDuConfig.getHighPowerPort().getTextForXml()));
        duxxxManualType.setHighestGearRatio(manualDuConfig.getHighestGearratio());
        duxxxManualType.setLightOutput(manualDuConfig.getLightOutput().getTextForXml());
        duxxxManualType.setLightPower(manualDuConfig.getLightPower());
        duxxxManualType.setLightSwitchStatus(manualDuConfig.getLightSwitchStatus().getTextForXml());
        duxxxManualType.setLowestGearRatio(manualDuConfig.getLowestGearratio());
        duxxxManualType.setProductLine(manualDuConfig.getProductLine().getTextForXml());
        duxxxManualType.setWalkAssist(Boolean.parseBoolean(manualDuConfig.getWalkassistant().getTextForXml()));
        duxxxManualType.setWheelCircumferenceUnit(manualDuConfig.getWheelcircumferenceUnit());
        duxxxManualType.setWheelCircumferenceValue(manualDuConfig.getWheelcircumference());
        return duxxxManualType;
    }

    /**
     * Like the other part and serial number getters, this returns "" when the section was never
     * created.
     */
    String getDuSerialnumber() {
        return getSerialnumber(bduType);
    }

    String getDuPartnumber() {
        return getPartnumber(bduType);
    }

    /**
     * False on the BCT path and whenever no drive unit was connected at construction, even if a
     * manual configuration is later attached.
     */
    boolean isDuConnected() {
        return bduType != null;
    }

    String getHmiSerialnumber() {
        return getSerialnumber(hmiType);
    }

    String getHmiPartnumber() {
        return getPartnumber(hmiType);
    }

    String getBms1Serialnumber() {
        return getSerialnumber(bms1Type);
    }

    String getBms1Partnumber() {
        return getPartnumber(bms1Type);
    }

    String getBms2Serialnumber() {
        return getSerialnumber(bms2Type);
    }

    String getBms2Partnumber() {
        return getPartnumber(bms2Type);
    }

    String getBctSerialnumber() {
        return getSerialnumber(bctType);
    }

    String getBctPartnumber() {
        return getPartnumber(bctType);
    }

    String getBcsSerialnumber() {
        return getSerialnumber(bcsType);
    }

    String getBcsPartnumber() {
        return getPartnumber(bcsType);
    }

    String getAbsSerialnumber() {
        return getSerialnumber(absType);
    }

    String getAbsPartnumber() {
        return getPartnumber(absType);
    }

    /**
     * Returns the serial as stored in the section, after any family-specific conversion and
     * character stripping, so it may itself be "".
     */
    private String getSerialnumber(final ECUType ecu) {
        if (ecu != null) {
            return ecu.getSerialNumber();
        } else {
            return "";
        }
    }

    /**
     * Returns "" for an absent section, so callers never need a null check.
     */
    private String getPartnumber(final ECUType ecu) {
        if (ecu != null) {
            return ecu.getPartNumber();
        } else {
            return "";
        }
    }
}
