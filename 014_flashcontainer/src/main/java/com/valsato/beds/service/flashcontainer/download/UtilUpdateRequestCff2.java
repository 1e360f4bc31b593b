/*
 * Builds the request container that asks a download service for e-bike component software and
 * parameters, and packs its serialized form into a temporary zip file. Each public create method
 * starts from createRequestCff2, which sets signature info, container version 2, the app version
 * and the desired reply type. It then calls private block builders that each append executable
 * requests for one component, using fixed dummy values wherever the identification reports an
 * empty or "NEGATIVE" field. The DU parameter block must run first, because it installs the fresh,
 * empty executable list that every later block appends to through addCff2ExecutableRequest.
 * addSaltValue adds the signature salt and value to a finished container, and
 * createTempRequestCff2 writes already serialized content to disk as a zip with one meta.xml
 * entry.
 */
package com.valsato.beds.service.flashcontainer.download;

import com.valsato.beds.service.flashcontainer.cff2.Cff2_DesiredReply;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_DuParameterRequest;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_Ebike;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_ExecutableRequest;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_ParameterRequest;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_Request;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.DuIdentification;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.configuration.HmiIdentification;
import com.valsato.ebike.common.util.BoschConstants.SwType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UtilUpdateRequestCff2 {

    private static final Logger LOGGER = LoggerFactory.getLogger(UtilUpdateRequestCff2.class);

    /**
     * Signature identifier and type written into every container by addSignatureInfo; addSaltValue
     * later supplies the salt and value that go with them.
     */
    private static final String SIGNATURE_ID = "UniformVCI";
    private static final String SIGNATURE_TYPE = "SHA256withRSA1024";

    /**
     * Fallback hardware versions, one per component family, used when an identification has no
     * usable hardware version; the Classic Plus DU and BMS blocks also keep them when a bootloader
     * is active. The victor HMI value also serves as the default for the BCT and BCS blocks.
     */
    private static final Version HW_VERSION_DUMMY_BUI_CLASSIC_PLUS = new Version(0, 0, 0, 0);
    private static final Version HW_VERSION_DUMMY_BUI_VICTOR = new Version(0, 0, 1, 0);
    private static final Version HW_VERSION_DUMMY_BDU = new Version(0, 0, 3, 0);
    private static final Version HW_VERSION_DUMMY_BBP = new Version(0, 2, 0, 0);
    private static final Version HW_VERSION_DUMMY_DU = new Version(0, 4, 0, 2);
    private static final Version HW_VERSION_DUMMY_BMS = new Version(0, 6, 0, 0);
    private static final Version HW_VERSION_DUMMY_ABS = new Version(0, 0, 0, 1);
    /**
     * SW_VERSION_DUMMY_4ALL is both the fallback software version for every component and the
     * fixed software version of each SWIL driver entry, whatever the real version is;
     * VERSION_DEFAULT is the parameter version of the DU and ABS parameter requests.
     */
    private static final Version SW_VERSION_DUMMY_4ALL = new Version(0, 0, 0, 0);
    private static final Version VERSION_DEFAULT = new Version(0, 0, 0, 0);

    /**
     * Fallback hardware variant names; the BCT and BCS blocks use inline string literals for their
     * variant fallbacks instead.
     */
    private static final String HW_VARIANT_DUMMY_BUI = "HMI_HW_VAR_DEFAULT";
    private static final String HW_VARIANT_DUMMY_BDU = "DUHWVAR_DEFAULT";
    private static final String HW_VARIANT_DUMMY_BBP = "BMS_HW_VARIANT_STANDARD";
    private static final String HW_VARIANT_DUMMY_ABS = "BAS_HW_VARIANT_STANDARD";

    private static final String SW_VARIANT_DUMMY_BUI = "HMI_SW_VAR_DEFAULT";
    /**
     * Public, and written as the software variant of both BUI27x entries in place of the variant
     * read from the HMI.
     */
    public static final String SW_VARIANT_DUMMY_BUI270 = "STANDARD";
    private static final String SW_VARIANT_DUMMY_BDU = "DUSWVAR_STANDARD";
    private static final String SW_VARIANT_DUMMY_BBP = "BMS_SW_VARIANT_STANDARD";
    /**
     * Software variant for the ABS application entry; addBasCff2Block reads no variant from the
     * identification, so this value is always used.
     */
    public static final String SW_VARIANT_DUMMY_ABS = "BAS_SW_VARIANT_STANDARD";

    /**
     * Parameter variant set on each DU parameter request, whichever DU parameter block builds it.
     */
    private static final String DUAPPLPARA_STANDARD_VARIANT = "DUAPPLPARA_STANDARD_VARIANT";

    /**
     * Private, so the class serves only as a holder of static builders and is never instantiated.
     */
    private UtilUpdateRequestCff2() {
    }

    /** Adds new signature values to cff2**/
    public static Cff2_Ebike addSaltValue(Cff2_Ebike ebike, Map<String, String> map) {
        // Mutates and returns the same container; a missing "Salt" or "Value" key gives null per
        // the Map.get contract, and that null is set as is.
        ebike.setSignatureSalt(map.get("Salt"));
        ebike.setSignatureValue(map.get("Value"));
        return ebike;
    }

    private static Cff2_Ebike addSignatureInfo(Cff2_Ebike ebike) {
        // Called from createRequestCff2, so every container built here carries these two constants
        // before any block is added.
        ebike.setSignatureId(SIGNATURE_ID);
        ebike.setSignatureType(SIGNATURE_TYPE);
        return ebike;
    }

    /**
     * Creates the 'Request' part of the CFF2 e-bike container with signature info, container version,
     * VCI version and desired reply type.
     **/
    private static Cff2_Ebike createRequestCff2(String appVersion, Cff2_DesiredReply desiredReplyType) {
        Cff2_Ebike ebike = new Cff2_Ebike();

        addSignatureInfo(ebike);

        // Fixed container format version; the request object is created here, and every later
        // block reaches it through getRequest.
        ebike.setCffVersion(2);
        ebike.setRequest(new Cff2_Request());
        ebike.getRequest().setVciVersion(appVersion);
        ebike.getRequest().setDesiredReplyType(desiredReplyType);
        return ebike;
    }

    /**
     * Resolves the DU parameter id: a blank id (including whitespace-only) or "NEGATIVE" becomes
     * "000000" when the DU is connected and "111111" otherwise. createRequestCff2Bcs passes null
     * and false, so it always gets "111111". A real id such as " A12 " is trimmed to "A12". This
     * method also resets the executable list to an empty one, so it has to run before any
     * executable is added; entries added earlier would be lost.
     */
    private static void addDuParamCff2Block(Cff2_Ebike ebike, String partNumberCustomer, boolean duConnected) {
        // without a known part number, we use dummy DUAPPLPARA containers
        if ((StringUtils.isBlank(partNumberCustomer) || partNumberCustomer.equals("NEGATIVE"))) {
            // TODO: do we need different IDs for boot and application?
            partNumberCustomer = duConnected ? partNumberCustomer = "000000"
                    : "111111";
        }

        ebike.getRequest().setDuParameterRequest(new Cff2_DuParameterRequest());
        ebike.getRequest().getDuParameterRequest().setParId(partNumberCustomer.trim());
        ebike.getRequest().getDuParameterRequest().setParVersion(VERSION_DEFAULT.toString());
        ebike.getRequest().getDuParameterRequest().setParVariant(DUAPPLPARA_STANDARD_VARIANT);
        ebike.getRequest().getDuParameterRequest().setParType(SwType.SW_TYPE_CFF2_APP_PARAM.getContainerSymbol());

        // New empty list that every addCff2ExecutableRequest call appends to; the Ebike, BCT and
        // BCS paths create it only here.
        ebike.getRequest().setExecutableRequest(new ArrayList<>());

    }

    /**
     * Classic Plus variant: the dummy id is "000001" regardless of connection. Only an empty or
     * "NEGATIVE" id is replaced, so a whitespace-only id passes through and is trimmed. Like the
     * other DU parameter block, it installs the empty executable list that the later Classic Plus
     * blocks append to.
     */
    private static void addDuParamCff2BlockClassicPlus(Cff2_Ebike ebike, String partNumberCustomer) {
        // without a known part number, we use dummy DUAPPLPARA containers
        if (StringUtils.isEmpty(partNumberCustomer) || partNumberCustomer.equals("NEGATIVE")) {
            // TODO: do we need different IDs for boot and application?
            partNumberCustomer = "000001";
        }

        ebike.getRequest().setDuParameterRequest(new Cff2_DuParameterRequest());
        ebike.getRequest().getDuParameterRequest().setParId(partNumberCustomer.trim());
        ebike.getRequest().getDuParameterRequest().setParVersion(VERSION_DEFAULT.toString());
        ebike.getRequest().getDuParameterRequest().setParVariant(DUAPPLPARA_STANDARD_VARIANT);
        ebike.getRequest().getDuParameterRequest().setParType(SwType.SW_TYPE_CFF2_APP_PARAM.getContainerSymbol());

        ebike.getRequest().setExecutableRequest(new ArrayList<>());

    }

    /**
     * Emits one application entry for the ABS and defaults an unknown component type to
     * COMP_BBA100. It uses the fixed ABS variants rather than any variant from the identification,
     * and adds no SWIL driver entry for this component.
     */
    private static void addBasCff2Block(Cff2_Ebike ebike, EcuIdentification absConfig) {

        ComponentType compType = absConfig.getComponentType();
        if (compType == ComponentType.NONE || compType == ComponentType.COMP_UNSPECIFIED) {
            compType = ComponentType.COMP_BBA100;
        }

        String hwVersion = absConfig.getHwVersion();
        if (StringUtils.isEmpty(hwVersion) || hwVersion.equals("NEGATIVE")) {
            hwVersion = HW_VERSION_DUMMY_ABS.toString();
        }

        String swVersion = absConfig.getSwVersion();
        if (StringUtils.isEmpty(swVersion) || swVersion.equals("NEGATIVE")) {
            swVersion = SW_VERSION_DUMMY_4ALL.toString();
        }

        addCff2ExecutableRequest(ebike, compType, hwVersion, SwType.SW_TYPE_CFF2_APP, swVersion, HW_VARIANT_DUMMY_ABS, SW_VARIANT_DUMMY_ABS);
    }

    /**
     * Unlike the BMS and HMI blocks, an unknown or absent DU type adds nothing here instead of a
     * dummy. Otherwise two entries are appended: the application with the resolved versions, and
     * the SWIL driver pinned to the dummy software version.
     */
    private static void addDuCff2Block(Cff2_Ebike ebike, DuIdentification duConfig) {

        // no DU available - skip
        ComponentType compType = duConfig.getComponentType();
        if (compType == ComponentType.NONE || compType == ComponentType.COMP_UNSPECIFIED) {
            return;
        }

        String hwVersion = duConfig.getHwVersion();
        if (StringUtils.isEmpty(hwVersion) || hwVersion.equals("NEGATIVE")) {
            hwVersion = HW_VERSION_DUMMY_BDU.toString();
        }

        String swVersion = duConfig.getSwVersion();
        if (StringUtils.isEmpty(swVersion) || swVersion.equals("NEGATIVE")) {
            swVersion = SW_VERSION_DUMMY_4ALL.toString();
        }

        String hwVariant = duConfig.getHwVariant();
        if (StringUtils.isEmpty(hwVariant) || hwVariant.equals("NEGATIVE")) {
            hwVariant = HW_VARIANT_DUMMY_BDU;
        }
        String swVariant = duConfig.getSwVariant();
        if (StringUtils.isEmpty(swVariant) || swVariant.equals("NEGATIVE")) {
            swVariant = SW_VARIANT_DUMMY_BDU;
        }

        addCff2ExecutableRequest(ebike, compType, hwVersion, SwType.SW_TYPE_CFF2_APP, swVersion, hwVariant, swVariant);
        // The driver entry shares the hardware version and variants with the application but
        // always asks for the dummy software version.
        addCff2ExecutableRequest(ebike, compType, hwVersion, SwType.SW_TYPE_CFF2_SWIL_DRV, SW_VERSION_DUMMY_4ALL.toString(), hwVariant,
                swVariant);
    }

    /**
     * Creates the DU related executables (application and SWIL driver) in the CFF2 e-bike container.
     **/
    private static void addDuCff2BlockClassicPlus(Cff2_Ebike ebike, DuIdentification duConfig) {

        // no DU available - take dummy

        String hwVersion = HW_VERSION_DUMMY_DU.toString();
        // These dummies are kept when a bootloader is active, because the identification's
        // versions are then not read at all. The type is always COMP_BDU100 and the variants are
        // always the fixed DU ones, so both entries appear even when no DU was detected.
        String swVersion = SW_VERSION_DUMMY_4ALL.toString();

        // only if no bootloader is active
        if (!duConfig.isBootLoader()) {
            hwVersion = duConfig.getHwVersion();
            if (StringUtils.isEmpty(hwVersion) || hwVersion.equals("NEGATIVE")) {
                hwVersion = HW_VERSION_DUMMY_DU.toString();
            }

            swVersion = duConfig.getSwVersion();
            if (StringUtils.isEmpty(swVersion) || swVersion.equals("NEGATIVE")) {
                swVersion = SW_VERSION_DUMMY_4ALL.toString();
            }
        }
        addCff2ExecutableRequest(ebike, ComponentType.COMP_BDU100, hwVersion, SwType.SW_TYPE_CFF2_APP, swVersion, HW_VARIANT_DUMMY_BDU,
                SW_VARIANT_DUMMY_BDU);
        addCff2ExecutableRequest(ebike, ComponentType.COMP_BDU100, hwVersion, SwType.SW_TYPE_CFF2_SWIL_DRV,
                SW_VERSION_DUMMY_4ALL.toString(), HW_VARIANT_DUMMY_BDU, SW_VARIANT_DUMMY_BDU);
    }

    /**
     * Creates a CFF2 request for an e-bike with DU, BMS, HMI and, if connected, ABS.
     **/
    public static Cff2_Ebike createRequestCff2Ebike(String lAppVersion, Cff2_DesiredReply desiredReplyType, String partNumberCustomer,
            DuIdentification duConfig, EcuIdentification bmsConfig, HmiIdentification hmiConfig, EcuIdentification absConfig) {

        // Order matters here, because the DU parameter block must come first to create the
        // executable list. With a DU present, a BUI27x display and a connected ABS, the list ends
        // with 2 DU + 2 BMS + 2 HMI + 1 ABS = 7 entries. With no DU, another display type and no
        // ABS, it holds 0 + 2 + 1 = 3.
        Cff2_Ebike requestEbike = createRequestCff2(lAppVersion, desiredReplyType);

        addDuParamCff2Block(requestEbike, partNumberCustomer, duConfig.isConnected());
        addDuCff2Block(requestEbike, duConfig);

        // The BMS always gets two entries; it falls back to COMP_BBP200 with dummy versions when
        // no BMS is identified.
        addBmsCff2Block(requestEbike, bmsConfig);

        // Always start Request (with dummy when no UI connected)
        addHmiCff2Block(requestEbike, hmiConfig);

        // only if BBA was recognized
        if (absConfig.isConnected()) {
            addBasCff2Block(requestEbike, absConfig);
            // Uses the same customer part number as the DU parameters, but with the ABS fallback
            // "111111" and a separate parameter request list.
            addAbsParamCff2Block(requestEbike, partNumberCustomer);
        }

        return requestEbike;
    }
    
    /**
     * Request for a BCT unit alone. The DU parameter block runs with duConnected false, so a
     * missing part number becomes "111111", and exactly one BCT application entry follows.
     */
    public static Cff2_Ebike createRequestCff2Bct(String lAppVersion, Cff2_DesiredReply desiredReplyType, String partNumberCustomer, EcuIdentification bctConfig) {

        Cff2_Ebike requestEbike = createRequestCff2(lAppVersion, desiredReplyType);

        addDuParamCff2Block(requestEbike, partNumberCustomer, false);

        addBctCff2Block(requestEbike, bctConfig);

        return requestEbike;
    }

    /**
     * Request for a BCS unit alone. No part number is passed, so the DU parameter id is always
     * "111111", followed by the BCS application and SWIL driver entries.
     */
    public static Cff2_Ebike createRequestCff2Bcs(String lAppVersion, Cff2_DesiredReply desiredReplyType, EcuIdentification bcsConfig) {

        Cff2_Ebike requestEbike = createRequestCff2(lAppVersion, desiredReplyType);

        addDuParamCff2Block(requestEbike, null, false);

        addBcsCff2Block(requestEbike, bcsConfig);

        return requestEbike;
    }

    /**
     * Classic Plus request: it always has five executable entries, two for the DU, two for the BMS
     * and one for the HMI. They follow the Classic Plus DU parameter block, which creates the
     * list, and this path has no ABS handling.
     */
    public static Cff2_Ebike createRequestClassicPlusCff2(String lAppVersion, Cff2_DesiredReply desiredReplyType,
            String partNumberCustomer, DuIdentification duConfig, EcuIdentification bmsConfig, HmiIdentification hmiConfig) {
        Cff2_Ebike requestEbike = createRequestCff2(lAppVersion, desiredReplyType);

        addDuParamCff2BlockClassicPlus(requestEbike, partNumberCustomer);
        addDuCff2BlockClassicPlus(requestEbike, duConfig);

        addBmsCff2BlockClassicPlus(requestEbike, bmsConfig);

        // Always start Request (with dummy when no UI connected)
        addHmiCff2BlockClassicPlus(requestEbike, hmiConfig);

        return requestEbike;
    }

    /**
     * Synchronized on the class, so concurrent callers create their files one at a time. Returns
     * null if either temp file cannot be created; if a later write fails, the error is only logged
     * and the possibly incomplete .cff2 file is still returned. Both temp files are marked for
     * deletion when the JVM exits, so callers must use the result before shutdown.
     */
    public static synchronized File createTempRequestCff2(String content) {

        File tmpRequestCff2 = null;

        LOGGER.info("Try to save temp request cff2");

        try {
            File tmpMetaXml = File.createTempFile("Ebike_tmp", ".xml");
            tmpRequestCff2 = File.createTempFile("Ebike_tmp", ".cff2");

            tmpMetaXml.deleteOnExit();
            tmpRequestCff2.deleteOnExit();

            // FileWriter uses the platform default charset, so the XML bytes in the archive depend
            // on it. The writer is closed before the zip step, so all content is flushed to disk
            // first.
            try (BufferedWriter out = new BufferedWriter(new FileWriter(tmpMetaXml))) {
                out.write(content);
            }

            try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(tmpRequestCff2.toString()));
                    FileInputStream in = new FileInputStream(tmpMetaXml);) {

                // The archive holds exactly one entry, named meta.xml, whatever the temp XML file
                // is called.
                zipOut.putNextEntry(new ZipEntry("meta.xml"));

                byte[] b = new byte[1024];
                int count;

                // Copies in 1024-byte chunks until read signals end of stream; when
                // try-with-resources closes the zip stream, it finishes the entry and writes the
                // archive directory.
                while ((count = in.read(b)) > 0) {
                    zipOut.write(b, 0, count);
                }
            }

            LOGGER.info("temp data stored in: {}", tmpRequestCff2);
        }
        catch (IOException e) {
            LOGGER.error("Error creating request container!", e);
        }

        return tmpRequestCff2;
    }

    /**
     * The component type falls back to COMP_BBP200, and each field that is empty or "NEGATIVE"
     * falls back on its own. A BMS reporting only a software version therefore still yields
     * entries with the dummy hardware version and variants.
     */
    private static void addBmsCff2Block(Cff2_Ebike ebike, EcuIdentification bmsConfig) {

        ComponentType compType = bmsConfig.getComponentType();
        if (compType == ComponentType.NONE || compType == ComponentType.COMP_UNSPECIFIED) {
            compType = ComponentType.COMP_BBP200;
        }

        String hwVersion = bmsConfig.getHwVersion();
        if (StringUtils.isEmpty(hwVersion) || hwVersion.equals("NEGATIVE")) {
            hwVersion = HW_VERSION_DUMMY_BBP.toString();
        }

        String swVersion = bmsConfig.getSwVersion();
        if (StringUtils.isEmpty(swVersion) || swVersion.equals("NEGATIVE")) {
            swVersion = SW_VERSION_DUMMY_4ALL.toString();
        }

        String hwVariant = bmsConfig.getHwVariant();
        if (StringUtils.isEmpty(hwVariant) || hwVariant.equals("NEGATIVE")) {
            hwVariant = HW_VARIANT_DUMMY_BBP;
        }

        String swVariant = bmsConfig.getSwVariant();
        if (StringUtils.isEmpty(swVariant) || swVariant.equals("NEGATIVE")) {
            swVariant = SW_VARIANT_DUMMY_BBP;
        }

        // BBP
        addCff2ExecutableRequest(ebike, compType, hwVersion, SwType.SW_TYPE_CFF2_APP, swVersion, hwVariant, swVariant);
        addCff2ExecutableRequest(ebike, compType, hwVersion, SwType.SW_TYPE_CFF2_SWIL_DRV, SW_VERSION_DUMMY_4ALL.toString(), hwVariant,
                swVariant);
    }

    /**
     * The Classic Plus BMS always reports COMP_BBP100 with the fixed BBP variants; with an active
     * bootloader, both versions keep their dummies instead of being read.
     */
    private static void addBmsCff2BlockClassicPlus(Cff2_Ebike ebike, EcuIdentification bmsConfig) {

        String hwVersion = HW_VERSION_DUMMY_BMS.toString();
        String swVersion = SW_VERSION_DUMMY_4ALL.toString();
 
        // only if no bootloader is active
        if (!bmsConfig.isBootLoader()) {
            hwVersion = bmsConfig.getHwVersion();
            if (StringUtils.isEmpty(hwVersion) || hwVersion.equals("NEGATIVE")) {
                hwVersion = HW_VERSION_DUMMY_BMS.toString();
            }

            swVersion = bmsConfig.getSwVersion();
            if (StringUtils.isEmpty(swVersion) || swVersion.equals("NEGATIVE")) {
                swVersion = SW_VERSION_DUMMY_4ALL.toString();
            }
        }
        // BMS
        addCff2ExecutableRequest(ebike, ComponentType.COMP_BBP100, hwVersion, SwType.SW_TYPE_CFF2_APP, swVersion,
                HW_VARIANT_DUMMY_BBP, SW_VARIANT_DUMMY_BBP);
        addCff2ExecutableRequest(ebike, ComponentType.COMP_BBP100, hwVersion, SwType.SW_TYPE_CFF2_SWIL_DRV,
                SW_VERSION_DUMMY_4ALL.toString(), HW_VARIANT_DUMMY_BBP, SW_VARIANT_DUMMY_BBP);
    }

    /**
     * Unknown types default to COMP_BUI250. A CUI1xx display is skipped entirely unless the global
     * settings flag is true; any other type goes on to the version block.
     */
    private static void addHmiCff2Block(Cff2_Ebike ebike, HmiIdentification hmiConfig) {
        ComponentType compType = hmiConfig.getComponentType();
        if (compType == ComponentType.NONE || compType == ComponentType.COMP_UNSPECIFIED) {
            compType = ComponentType.COMP_BUI250;
        }

        // prepare cff2 for cobi CUI1xx only if cobi flash is activated in settings
        if (compType.isCUI1xx() && !isCobiFlashActivatedInSettings()) {
            return;
        }

        addHmiSwVersionCff2Block(ebike, hmiConfig);
    }

    /**
     * Resolves the type and all four fields again from the identification, then picks the layout.
     * A BUI27x gets separate backend and frontend entries, each with its own software version and
     * the fixed BUI270 software variant. Any other type gets a single application entry with the
     * resolved variant.
     */
    private static void addHmiSwVersionCff2Block(Cff2_Ebike ebike, HmiIdentification hmiConfig) {
        ComponentType compType = hmiConfig.getComponentType();
        if (compType == ComponentType.NONE || compType == ComponentType.COMP_UNSPECIFIED) {
            compType = ComponentType.COMP_BUI250;
        }

        String swVersion = hmiConfig.getSwVersion();
        if (StringUtils.isEmpty(swVersion) || swVersion.equals("NEGATIVE")) {
            swVersion = SW_VERSION_DUMMY_4ALL.toString();
        }
        String swVariant = hmiConfig.getSwVariant();
        if (StringUtils.isEmpty(swVariant) || swVariant.equals("NEGATIVE")) {
            swVariant = SW_VARIANT_DUMMY_BUI;
        }

        String hwVariant = hmiConfig.getHwVariant();
        if (StringUtils.isEmpty(hwVariant) || hwVariant.equals("NEGATIVE")) {
            hwVariant = HW_VARIANT_DUMMY_BUI;
        }

        String hwVersion = hmiConfig.getHwVersion();
        if (StringUtils.isEmpty(hwVersion) || hwVersion.equals("NEGATIVE")) {
            hwVersion = HW_VERSION_DUMMY_BUI_VICTOR.toString();
        }

        // The type tested here is recomputed from hmiConfig with the same default, so it matches
        // the one checked in addHmiCff2Block.
        if (compType.isBUI27x()) {
            String swVersionFrontend = hmiConfig.getFrontendSwVersion();
            if (StringUtils.isEmpty(swVersionFrontend) || swVersionFrontend.equals("NEGATIVE")) {
                swVersionFrontend = SW_VERSION_DUMMY_4ALL.toString();
            }

            addCff2ExecutableRequest(ebike, compType, hwVersion, SwType.SW_TYPE_CFF2_APP_BACKEND, swVersion, hwVariant, SW_VARIANT_DUMMY_BUI270);
            addCff2ExecutableRequest(ebike, compType, hwVersion, SwType.SW_TYPE_CFF2_APP_FRONTEND, swVersionFrontend, hwVariant, SW_VARIANT_DUMMY_BUI270);
        }
        else {
            addCff2ExecutableRequest(ebike, compType, hwVersion, SwType.SW_TYPE_CFF2_APP, swVersion, hwVariant, swVariant);
        }
    }
    
    /**
     * Single application entry for a BCT, defaulting to COMP_BCT100 and to BCT-specific variant
     * literals; the hardware version fallback is the same one used for the victor HMI.
     */
    private static void addBctCff2Block(Cff2_Ebike ebike, EcuIdentification bctConfig) {

        ComponentType compType = bctConfig.getComponentType();
        if (compType == ComponentType.NONE || compType == ComponentType.COMP_UNSPECIFIED) {
            compType = ComponentType.COMP_BCT100;
        }

        String hwVersion = bctConfig.getHwVersion();
        if (StringUtils.isEmpty(hwVersion) || hwVersion.equals("NEGATIVE")) {
            hwVersion = HW_VERSION_DUMMY_BUI_VICTOR.toString();
        }

        String hwVariant = bctConfig.getHwVariant();
        if (StringUtils.isEmpty(hwVariant) || hwVariant.equals("NEGATIVE")) {
            hwVariant = "BCT_HW_VARIANT_STANDARD";
        }

        String swVersion = bctConfig.getSwVersion();
        if (StringUtils.isEmpty(swVersion) || swVersion.equals("NEGATIVE")) {
            swVersion = SW_VERSION_DUMMY_4ALL.toString();
        }

        String swVariant = bctConfig.getSwVariant();
        if (StringUtils.isEmpty(swVariant) || swVariant.equals("NEGATIVE")) {
            swVariant = "BCT_SW_VARIANT_STANDARD";
        }

        addCff2ExecutableRequest(ebike, compType, hwVersion, SwType.SW_TYPE_CFF2_APP, swVersion, hwVariant, swVariant);
    }

    /**
     * Same fallback pattern as the BCT block, with COMP_BCS250, but it also adds a SWIL driver
     * entry pinned to the dummy software version.
     */
    private static void addBcsCff2Block(Cff2_Ebike ebike, EcuIdentification bcsConfig) {

        ComponentType compType = bcsConfig.getComponentType();
        if (compType == ComponentType.NONE || compType == ComponentType.COMP_UNSPECIFIED) {
            compType = ComponentType.COMP_BCS250;
        }

        String hwVersion = bcsConfig.getHwVersion();
        if (StringUtils.isEmpty(hwVersion) || hwVersion.equals("NEGATIVE")) {
            hwVersion = HW_VERSION_DUMMY_BUI_VICTOR.toString();
        }

        String hwVariant = bcsConfig.getHwVariant();
        if (StringUtils.isEmpty(hwVariant) || hwVariant.equals("NEGATIVE")) {
            hwVariant = "BCS_HW_VARIANT_STANDARD";
        }

        String swVersion = bcsConfig.getSwVersion();
        if (StringUtils.isEmpty(swVersion) || swVersion.equals("NEGATIVE")) {
            swVersion = SW_VERSION_DUMMY_4ALL.toString();
        }

        String swVariant = bcsConfig.getSwVariant();
        if (StringUtils.isEmpty(swVariant) || swVariant.equals("NEGATIVE")) {
            swVariant = "BCS_SW_VARIANT_STANDARD";
        }

        addCff2ExecutableRequest(ebike, compType, hwVersion, SwType.SW_TYPE_CFF2_APP, swVersion, hwVariant, swVariant);
        addCff2ExecutableRequest(ebike, compType, hwVersion, SwType.SW_TYPE_CFF2_SWIL_DRV, SW_VERSION_DUMMY_4ALL.toString(), hwVariant,
                swVariant);
    }

    /**
     * Classic Plus HMI: one application entry, with no settings check, no BUI27x split and its own
     * dummy hardware version.
     */
    private static void addHmiCff2BlockClassicPlus(Cff2_Ebike ebike, HmiIdentification hmiConfig) {
        ComponentType compType = hmiConfig.getComponentType();
        if (compType == ComponentType.NONE || compType == ComponentType.COMP_UNSPECIFIED) {
            compType = ComponentType.COMP_BUI250;
        }

        String hwVersion = hmiConfig.getHwVersion();
        if (StringUtils.isEmpty(hwVersion) || hwVersion.equals("NEGATIVE")) {
            hwVersion = HW_VERSION_DUMMY_BUI_CLASSIC_PLUS.toString();
        }

        String swVersion = hmiConfig.getSwVersion();
        if (StringUtils.isEmpty(swVersion) || swVersion.equals("NEGATIVE")) {
            swVersion = SW_VERSION_DUMMY_4ALL.toString();
        }

        String hwVariant = hmiConfig.getHwVariant();
        if (StringUtils.isEmpty(hwVariant) || hwVariant.equals("NEGATIVE")) {
            hwVariant = HW_VARIANT_DUMMY_BUI;
        }

        String swVariant = hmiConfig.getSwVariant();
        if (StringUtils.isEmpty(swVariant) || swVariant.equals("NEGATIVE")) {
            swVariant = SW_VARIANT_DUMMY_BUI;
        }

        addCff2ExecutableRequest(ebike, compType, hwVersion, SwType.SW_TYPE_CFF2_APP, swVersion, hwVariant, swVariant);
    }

    /**
     * Replaces any existing parameter request list with a new one holding a single ABS variant
     * info request. A missing or "NEGATIVE" part number becomes "111111", while a whitespace-only
     * one passes through and is trimmed.
     */
    private static void addAbsParamCff2Block(Cff2_Ebike ebike, String partNumberCustomer) {
        if ((StringUtils.isEmpty(partNumberCustomer) || partNumberCustomer.equals("NEGATIVE"))) {
            partNumberCustomer = "111111";
        }

        ebike.getRequest().setParameterRequest(new ArrayList<>());

        Cff2_ParameterRequest paraRequest = new Cff2_ParameterRequest();
        paraRequest.setParId(partNumberCustomer.trim());
        paraRequest.setParVersion(VERSION_DEFAULT.toString());
        paraRequest.setParVariant("BAS_STANDARD_VARIANT_INFO");
        paraRequest.setParType("bas-variant-info");

        ebike.getRequest().getParameterRequest().add(paraRequest);
    }

    private static boolean isCobiFlashActivatedInSettings() {
        try {
            // Reads the boolean flag from the global settings on every call. When the lookup
            // throws ConfigurationNotFoundException, the flag is logged as missing and treated as
            // false, so CUI1xx displays are then left out of the request.
            return SettingsProxy.getInstance().getGlobalSettings().getBoolean("cobi_flash_active");
        }
        catch (ConfigurationNotFoundException ex) {
            LOGGER.warn("Flag for Cobi flash activation not found in settings {}", ex.getMessage());
            return false;
        }
    }

    /**
     * Appends the entry first and fills it afterwards, which works because the list holds a
     * reference to the same object. Entries land in whatever list the request currently holds, so
     * a later call to a DU parameter block would discard them. The hardware type is the component
     * type's toString, and the software type is its container symbol.
     */
    private static void addCff2ExecutableRequest(Cff2_Ebike ebike, ComponentType compType, String hwVersion, SwType swType, String swVersion,
            String hwVariant, String swVariant) {
        Cff2_ExecutableRequest cff2ExecutableRequest = new Cff2_ExecutableRequest();
        ebike.getRequest().getExecutableRequest().add(cff2ExecutableRequest);

        cff2ExecutableRequest.setHwType(compType.toString());
        cff2ExecutableRequest.setHwVersion(hwVersion);
        cff2ExecutableRequest.setSwType(swType.getContainerSymbol());
        cff2ExecutableRequest.setSwVersion(swVersion);
        cff2ExecutableRequest.setHwVariant(hwVariant);
        cff2ExecutableRequest.setSwVariant(swVariant);
    }
}
