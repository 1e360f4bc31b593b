/*
 * Answers lookups against a parsed CFF3 reply tree held in the ebike field. Executable replies are
 * matched by their software type symbol and by whether a compatibility entry's hardware type
 * contains the component name. Parameter replies are matched by type, variant and id, and DU
 * parameter replies by id ignoring case. setEbike must be called before the lookups, because most
 * of them read ebike.getReply() without a null check; isCff3Loaded reports whether it is ready.
 * setCff3Container is needed only to decrypt BAS variant info, and version lookups given a parId
 * first consult the update constraints.
 */
package com.valsato.beds.service.flashcontainer.impl;

import com.valsato.beds.service.flashcontainer.api.BoschContainerGen3;
import com.valsato.beds.service.flashcontainer.cff3.ComponentCompatibilityType;
import com.valsato.beds.service.flashcontainer.cff3.DataType;
import com.valsato.beds.service.flashcontainer.cff3.DuParameterReplyType;
import com.valsato.beds.service.flashcontainer.cff3.EbikeType;
import com.valsato.beds.service.flashcontainer.cff3.ExecutableReplyType;
import com.valsato.beds.service.flashcontainer.cff3.OemParameterType;
import com.valsato.beds.service.flashcontainer.cff3.ParameterReplyType;
import com.valsato.beds.service.flashcontainer.cff3.UpdateConstraintType;
import com.valsato.beds.service.flashcontainer.container.Cff3Container;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.ProductLine;
import com.valsato.ebike.common.util.BoschConstants;
import com.valsato.ebike.common.util.BoschHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation for Cff3.
 *
 */
public class BoschContainerGen3Impl extends AbstractBoschContainer implements BoschContainerGen3 {

    private static final Logger LOGGER = LoggerFactory.getLogger(BoschContainerGen3Impl.class);
    /**
     * Root of the parsed container, null until setEbike is called; the DU parameter and executable
     * lookups all start from its reply.
     */
    private EbikeType ebike = null;
    /**
     * Used only by decryptLoadBasVariantInfoFromCff3; while it is null, BAS variant info can never
     * be loaded.
     */
    private Cff3Container cff3Container = null;

    /**
     * Creates the container with the given BAS100 variant info implementation.
     */
    public BoschContainerGen3Impl(BoschContainerBas100VariantInfoImpl bas100Impl) {
        this.setBas100Impl(bas100Impl);
    }


    @Override
    public void loadBasVariantInfoType(String parId) {
        // Clearing first means a blank parId or a failed read leaves no variant info from an
        // earlier call behind.
        this.clearPreviousBasVariantInfo();

        if (StringUtils.isNotBlank(parId)) {
            // Type and variant are fixed, so parId alone picks the entry; a blank parId never
            // reaches here, which avoids getParameterDataCff3's first-match behaviour for empty
            // ids.
            DataType data = getParameterDataCff3("bas-variant-info", "BAS_STANDARD_VARIANT_INFO", parId);
            // The short-circuit means decryption runs only on data that passed the check, so data
            // is non-null inside the decrypt method.
            if (!isBasVariantInfoFileIsValid(data) || !decryptLoadBasVariantInfoFromCff3(data)) {
                LOGGER.error("Error reading BasVariantInfo from Cff3");
            }
        }
    }

    /**
     * Reads the BasVartiantInfo from CFF3 container.
     *
     * @param data DataType with binary data.
     * @return True if decryption and load was successful.
     */
    private boolean decryptLoadBasVariantInfoFromCff3(DataType data) {
        if (cff3Container != null) {
            try {
                // Hands over the encrypted value together with its key/IV, CRC32 and signature
                // salt and value; the decoded object is stored only if no IOException or
                // JAXBException is thrown.
                setBasVariantInfoType(cff3Container.getBas100VariantInfoObject(data.getValue(), data.getKeyIv(), data.getCrc32(), data.getSignatureSalt(), data.getSignatureValue()));
                return true;
            } catch (IOException | JAXBException ex) {
                LOGGER.error("ERROR reading {} in cff3 container", data.getValue(), ex);
                return false;
            }
        }

        LOGGER.debug("CFF3 container not available, could not load Bas100VariantInfoObject");
        return false;
    }

    /**
     * Check if the returned BasVariantInfo type field data is valid.
     *
     * @param cff3Data DataType
     * @return True if the value is present and the content format is xml.
     */
    private boolean isBasVariantInfoFileIsValid(DataType cff3Data) {
        if (cff3Data == null) {
            return false;
        }

        // Both conditions must hold: a non-blank value and a content format of exactly "xml",
        // compared case-sensitively.
        return StringUtils.isNotBlank(cff3Data.getValue()) && StringUtils.equals(cff3Data.getContentFormat(), "xml");
    }

    @Override
    public Map<String, String> getAllBuiVersions(String parId) {
        // version can be a map <BUI250: 1.20, BUI251: 1.20>
        Map<String, String> map = new HashMap<>();

        // Every lookup here goes through the update-constraint check, so with a parId a component
        // can report "-" rather than its release version.
        String swVersionBui250 = getSwVersionIncompatibleConfigConstraint(ComponentType.COMP_BUI250, parId);
        String swVersionBui251 = getSwVersionIncompatibleConfigConstraint(ComponentType.COMP_BUI251, parId);
        String swVersionBui255 = getSwVersionIncompatibleConfigConstraint(ComponentType.COMP_BUI255, parId);

        // BUI270 and BUI275 carry separate frontend and backend executables, so each model is
        // looked up twice under the two software types.
        String swVersionBui270Front = getSwVersionIncompatibleConfigConstraint(BoschConstants.SwType.SW_TYPE_CFF2_APP_FRONTEND, ComponentType.COMP_BUI270, parId);
        String swVersionBui270Back = getSwVersionIncompatibleConfigConstraint(BoschConstants.SwType.SW_TYPE_CFF2_APP_BACKEND, ComponentType.COMP_BUI270, parId);

        String swVersionBui275Front = getSwVersionIncompatibleConfigConstraint(BoschConstants.SwType.SW_TYPE_CFF2_APP_FRONTEND, ComponentType.COMP_BUI275, parId);
        String swVersionBui275Back = getSwVersionIncompatibleConfigConstraint(BoschConstants.SwType.SW_TYPE_CFF2_APP_BACKEND, ComponentType.COMP_BUI275, parId);

        String swVersionBui210 = getSwVersionIncompatibleConfigConstraint(ComponentType.COMP_BUI210, parId);
        String swVersionBui215 = getSwVersionIncompatibleConfigConstraint(ComponentType.COMP_BUI215, parId);
        String swVersionBui330 = getSwVersionIncompatibleConfigConstraint(ComponentType.COMP_BUI330, parId);

        // Only non-blank versions are added, so components missing from the container leave no key
        // in the map.
        if (StringUtils.isNotBlank(swVersionBui330)) {
            map.put(ComponentType.COMP_BUI330.toString(), swVersionBui330);
        }

        String swVersionBui350 = getSwVersionIncompatibleConfigConstraint(ComponentType.COMP_BUI350, parId);
        if (StringUtils.isNotBlank(swVersionBui350)) {
            map.put(ComponentType.COMP_BUI350.toString(), swVersionBui350);
        }

        String swVersionCui100 = getSwVersionIncompatibleConfigConstraint(ComponentType.COMP_CUI100, parId);
        if (StringUtils.isNotBlank(swVersionCui100)) {
            map.put(ComponentType.COMP_CUI100.toString(), swVersionCui100);
        }

        // The remaining versions are passed on as collected, blank values included, for the
        // inherited helpers to merge into the same map.
        addBuiVersionsMap(swVersionBui250, map, swVersionBui251, swVersionBui255, swVersionBui210, swVersionBui215);
        addBuiVersions27x(swVersionBui270Back, map, swVersionBui270Front, swVersionBui275Back, swVersionBui275Front);

        return map;
    }

    /**
     * Sets the up ebike element of parsed CFF container.
     *
     * @param eBike The EbikeType start element
     */
    public void setEbike(EbikeType eBike) {
        this.ebike = eBike;
    }

    @Override
    public int getDuParameterRepliesCount() {
        // Requires setEbike to have been called with a tree that has a reply.
        return this.ebike.getReply().getDuParameterReply().size();
    }

    @Override
    public String getAnyBduSwFromCff3(ProductLine prodLine) {
        // Get the software version of any BDU matching the product line.
        for (ComponentType comp : ComponentType.values()) {
            // ComponentType.values() is walked in declaration order, so the first BDU of a
            // matching generation that has a non-blank application version wins. For example, a
            // Gen3 product line checks only the BDU3xx entries.
            if ((prodLine.isGen4() && comp.isBDU4xx())
                    || (prodLine.isGen3() && comp.isBDU3xx())
                    || (prodLine.isGen2() && comp.isBDU2xx())
                    || (prodLine.isGen1() && comp.isBDU1xx())) {
                String bduSwVersion = getSwVersionCff3(comp);
                if (StringUtils.isNotBlank(bduSwVersion)) {
                    return bduSwVersion;
                }
            }
        }

        // Null when no BDU of the product line's generation has a version in the container.
        return null;
    }

    @Override
    public String getRequiredCff3VciVersion() {
        // Only the reply is checked here; ebike itself must already be set.
        if (this.ebike.getReply() != null) {
            return this.ebike.getReply().getVciVersion();
        }

        return null;
    }



    @Override
    public DataType getFlashDataCff3(BoschConstants.SwType swType, ComponentType componentType) {
        for (ExecutableReplyType cExec : this.ebike.getReply().getExecutableReply()) {
            // compareTo returning 0 means the executable's software type string equals the symbol
            // of the requested type.
            if (cExec.getSwType().compareTo(swType.getContainerSymbol()) == 0) {

                // Hw Compatibility Check
                for (ComponentCompatibilityType cCompat : cExec.getComponentCompatibility()) {
                    if (cCompat.getHwType().contains(componentType.toString())) {
                        // The first executable in reply order that matches both the type and the
                        // hardware wins; later duplicates are ignored.
                        return cExec.getData();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean isCff3Loaded() {
        // Both levels must exist, since every lookup below reads through getReply().
        return ebike != null && ebike.getReply() != null;
    }


    @Override
    public List<String> getMapIdsCff3() {
        List<String> ids = new ArrayList<>();
        if (ebike.getReply().getParameterReply() != null) {
            for (ParameterReplyType cPara : ebike.getReply().getParameterReply()) {
                // Only STANDARD-variant bui270-map entries count; the ids keep the order of the
                // reply, and the list is empty when none match.
                if (cPara.getParType().equals("bui270-map") && cPara.getParVariant().equals("STANDARD")) {
                    ids.add(cPara.getParId());
                }
            }
        }
        return ids;
    }

    @Override
    public DataType getParameterDataCff3(String parType, String parVariant, String parId) {
        if (ebike.getReply().getParameterReply() == null) {
            return null;
        }

        for (ParameterReplyType cPara : ebike.getReply().getParameterReply()) {
            if (cPara.getParType().equals(parType) &&
                    cPara.getParVariant().equals(parVariant)) {

                // With a null or empty parId, the first entry with a matching type and variant is
                // returned, whatever its id.
                if (parId == null || parId.isEmpty()) {
                    return cPara.getData();
                } else {
                    // Ids are compared exactly and case-sensitively here, unlike the
                    // case-insensitive DU parameter lookup.
                    if (cPara.getParId().equals(parId)) {
                        return cPara.getData();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public DataType getDuAppParamDataCff3(String parId) {
        DuParameterReplyType res = getDuParameterReply(parId);
        if (res != null) {
            return res.getData();
        } else {
            return null;
        }
    }

    @Override
    public String getParameterSwVersionCff3(String parType, String parVariant) {
        if (this.ebike.getReply().getParameterReply() != null) {
            for (ParameterReplyType cPara : this.ebike.getReply().getParameterReply()) {
                if (cPara.getParType().equals(parType) && cPara.getParVariant().equals(parVariant)) {
                    // The parameter id is not considered, so when several entries share a type and
                    // variant, the version of the first one listed is returned.
                    return cPara.getParVersion();
                }
            }
        }
        return null;
    }



    @Override
    public String getMinParameterSwVersionCff3(String parType, String parVariant) {
        if (this.ebike.getReply().getParameterReply() != null) {
            for (ParameterReplyType cPara : this.ebike.getReply().getParameterReply()) {
                if (cPara.getParType().equals(parType) && cPara.getParVariant().equals(parVariant)) {
                    // Same first-match rule as getParameterSwVersionCff3, but it returns the
                    // minimum required version field.
                    return cPara.getParMinRequiredVersion();
                }
            }
        }
        return null;
    }

    @Override
    public String getProductLineCff3(String parId) {
        // Null when no DU parameter reply has this id; ids are compared ignoring case.
        DuParameterReplyType res = getDuParameterReply(parId);
        if (res != null) {
            return res.getParProductLine();
        } else {
            return null;
        }
    }

    @Override
    public String getBikeTypeCff3(String parId) {
        DuParameterReplyType res = getDuParameterReply(parId);
        if (res != null) {
            return res.getParBikeType();
        } else {
            return null;
        }
    }

    @Override
    public String getParameterSwVersionCff3(String parId) {
        DuParameterReplyType res = getDuParameterReply(parId);
        if (res != null) {
            return res.getParVersion();
        } else {
            return null;
        }
    }

    @Override
    public List<OemParamDto> getOemParameterCff3(ComponentType componentType) {
        List<OemParamDto> oemPara = new ArrayList<>();

        for (ExecutableReplyType cExec : this.ebike.getReply().getExecutableReply()) {
            // Only plain application and backend executables can contribute OEM parameters; any
            // other software type is skipped.
            if (!(cExec.getSwType().compareTo(BoschConstants.SwType.SW_TYPE_CFF2_APP.getContainerSymbol()) == 0
                    || cExec.getSwType().compareTo(BoschConstants.SwType.SW_TYPE_CFF2_APP_BACKEND.getContainerSymbol()) == 0)) {
                continue;
            }

            // Hw Compatibility Check
            for (ComponentCompatibilityType cCompat : cExec.getComponentCompatibility()) {
                // Parameters are appended once for each compatibility entry naming the component,
                // across all qualifying executables.
                if (cCompat.getHwType().contains(componentType.toString())) {
                    List<OemParameterType> cffOemParameter = cExec.getOemParameter();
                    // If a matching executable has no OEM parameter list, the method returns at
                    // once with what has been gathered so far, unsorted, and later executables are
                    // not read.
                    if (cffOemParameter == null) {
                        ((ArrayList<?>) oemPara).trimToSize();
                        return oemPara;
                    }

                    cffOemParameter.forEach(para -> {
                        oemPara.add(new OemParamDto(para));
                    });
                }
            }
        }

        if (!oemPara.isEmpty()) {
            // Sorts ascending by sequence number; Collections.sort is stable, so equal numbers
            // keep their reply order.
            Collections.sort(oemPara, Comparator.comparingInt(value -> value.getSequenceNr()));

        }
        return oemPara;
    }

    @Override
    public String getHwVariantCff3(String componentType, BoschConstants.SwType swType) {
        // The component is given as a string here; the hardware variant comes from the matching
        // compatibility entry, not from the executable.
        for (ExecutableReplyType cExec : this.ebike.getReply().getExecutableReply()) {
            if (cExec.getSwType().compareTo(swType.getContainerSymbol()) == 0) {

                // Hw Compatibility Check
                for (ComponentCompatibilityType cCompat : cExec.getComponentCompatibility()) {
                    if (cCompat.getHwType().contains(componentType)) {
                        return cCompat.getHwVariant();
                    }
                }
            }
        }

        return null;
    }

    @Override
    public String getSwVariantCff3(String componentType, BoschConstants.SwType swType) {
        // Same matching as getHwVariantCff3, but it returns the executable's own software variant.
        for (ExecutableReplyType cExec : this.ebike.getReply().getExecutableReply()) {
            if (cExec.getSwType().compareTo(swType.getContainerSymbol()) == 0) {

                // Hw Compatibility Check
                for (ComponentCompatibilityType cCompat : cExec.getComponentCompatibility()) {
                    if (cCompat.getHwType().contains(componentType)) {
                        return cExec.getSwVariant();
                    }
                }
            }
        }

        return null;
    }

    @Override
    public String getMinRequiredVersionUpdateConstraintCff3(ComponentType componentType, String parId) {
        // Uses the plain application software type.
        return this.getMinRequiredVersionUpdateConstraintCff3(BoschConstants.SwType.SW_TYPE_CFF2_APP, componentType, parId);
    }

    @Override
    public String getMinRequiredVersionUpdateConstraintCff3(BoschConstants.SwType swType, ComponentType componentType, String parId) {
        // Without a parId there is no constraint to match, so the result is null.
        if (StringUtils.isNotBlank(parId)) {
            for (ExecutableReplyType cExec : this.ebike.getReply().getExecutableReply()) {
                if (cExec.getSwType().compareTo(swType.getContainerSymbol()) == 0) {

                    // Hw Compatibility Check
                    for (ComponentCompatibilityType cCompat : cExec.getComponentCompatibility()) {
                        // A null component type skips every compatibility entry and so yields
                        // null.
                        if (componentType != null && cCompat.getHwType().contains(componentType.toString())) {
                            // Update Constraint Check
                            for (UpdateConstraintType updConstr : cExec.getUpdateConstraint()) {
                                // Both ids are trimmed and compared ignoring case, so a constraint
                                // id " 123 " matches a parId of "123".
                                if (updConstr.getDuApplicationParameterId().trim().equalsIgnoreCase(parId.trim())) {
                                    return updConstr.getSwMinRequiredVersion();
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public String getSwVersionCff3(BoschConstants.SwType swType, ComponentType componentType) {
        // Unlike most lookups, this one tolerates a missing tree and returns null.
        if (this.ebike == null || this.ebike.getReply() == null) {
            return null;
        }

        // Placeholder component types never match an executable and are answered with null
        // directly.
        if (componentType == null || componentType == ComponentType.NONE || componentType == ComponentType.COMP_UNSPECIFIED) {
            return null;
        }

        for (ExecutableReplyType cExec : this.ebike.getReply().getExecutableReply()) {
            if (cExec.getSwType().compareTo(swType.getContainerSymbol()) == 0) {

                // Hw Compatibility Check
                for (ComponentCompatibilityType cCompat : cExec.getComponentCompatibility()) {
                    if (cCompat.getHwType().contains(componentType.toString())) {
                        return cExec.getSwVersion();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getSwVersionCff3(ComponentType componentType) {
        // Defaults to the plain application software type.
        return this.getSwVersionCff3(BoschConstants.SwType.SW_TYPE_CFF2_APP, componentType);
    }

    @Override
    public boolean isSplashScreenPresentCff3(ComponentType componentType, String parId) {
        // Only BUI270 and BUI275 have splash-screen parameter types; any other component is
        // answered with false.
        String parType = "";
        if (componentType == ComponentType.COMP_BUI270) {
            parType = "bui270-splash-screen";
        } else if (componentType == ComponentType.COMP_BUI275) {
            parType = "bui275-splash-screen";
        } else {
            return false;
        }

        if (this.ebike.getReply().getParameterReply() != null) {
            for (ParameterReplyType cPara : this.ebike.getReply().getParameterReply()) {
                // Parameter variant is ignored, and the id is compared exactly.
                if (cPara.getParType().equals(parType) && cPara.getParId().equals(parId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getEbikeManufacturerCff3(String parId) {
        DuParameterReplyType res = getDuParameterReply(parId);
        if (res != null) {
            return res.getEbikeManufacturer();
        } else {
            return null;
        }
    }

    @Override
    public String getEbikeModelYearCff3(String parId) {
        DuParameterReplyType res = getDuParameterReply(parId);
        if (res != null) {
            return res.getEbikeModelYear();
        } else {
            return null;
        }
    }

    @Override
    public String getSwVersionConnectedDuCff3(ComponentType du, Constants.SystemType sysType, String parId) {
        // An explicit DU gives a version only for the VICTOR and CLASSIC_PLUS system types; any
        // other system type yields null.
        if (du != ComponentType.NONE) {
            if (sysType != Constants.SystemType.VICTOR && sysType != Constants.SystemType.CLASSIC_PLUS) {
                return null;
            }
            return getSwVersionCff3(du);
        } else {
            // Without a DU, the product line comes from the DU parameter reply for parId, and the
            // version of any BDU of that line is used.
            if (StringUtils.isBlank(parId) || getProductLineCff3(parId) == null) {
                return null;
            }

            // getProductLineCff3 is called a second time here, which scans the DU replies again.
            ProductLine prodLine = ProductLine.fromOdxName(getProductLineCff3(parId));
            return getAnyBduSwFromCff3(prodLine);
        }
    }

    @Override
    public String getEbikeModelCff3(String parId) {
        DuParameterReplyType res = getDuParameterReply(parId);
        if (res != null) {
            return res.getEbikeModel();
        } else {
            return null;
        }
    }

    @Override
    public String getCustomizedBikeType(String parId) {
        // Passes the bike type of the DU parameter reply, which is null when no reply has this id.
        return BoschHelper.customizeBikeType(getBikeTypeCff3(parId));
    }

    @Override
    public String getBatSwVersionNotConnected() {
        // return the version based on the HW available
        // Gen2 is our first choice, unless it is not available
        String gen2Ver = getSwVersionCff3(ComponentType.COMP_BBP200);

        // The order of preference is BBP200, then BBP250, then BBP100. StringUtils.isEmpty treats
        // only null and "" as missing, so a whitespace-only version still counts as present.
        if (StringUtils.isEmpty(gen2Ver)) {
            String gen3Ver = getSwVersionCff3(ComponentType.COMP_BBP250);
            if (StringUtils.isEmpty(gen3Ver)) {
                // fall back to the BBP100 version
                return getSwVersionCff3(ComponentType.COMP_BBP100);

            } else {
                return gen3Ver;
            }

        } else {
            return gen2Ver;
        }
    }

    public void setCff3Container(Cff3Container cff3Container) {
        this.cff3Container = cff3Container;
    }

    @Override
    public String getSwVersionIncompatibleConfigConstraint(BoschConstants.SwType swType, ComponentType componentType, String parId) {
        // Without a parId there is no update constraint to consult, so the release version of the
        // executable is returned.
        if (StringUtils.isBlank(parId)) {
            // we don't have a system ID so there's no M configuration
            // get the S release version
            return getSwVersionCff3(swType, componentType);
        }

        String minVer = getMinRequiredVersionUpdateConstraintCff3(swType, componentType, parId);

        // A "-" minimum version, matched ignoring case, is returned as is. Any other minimum, or
        // null, falls through, so a constraint of "1.2" still yields the executable's release
        // version.
        if (StringUtils.equalsIgnoreCase("-", minVer)) {
            // we have a M configuration without SW update
            return minVer;
        }

        // any other cases
        return getSwVersionCff3(swType, componentType);
    }

    @Override
    public String getSwVersionConnectedHmiCff3(ComponentType hmiComponentType) {
        // BUI27x displays report their frontend executable version; other HMIs use the plain
        // application type.
        if (hmiComponentType.isBUI27x()) {
            return getSwVersionCff3(BoschConstants.SwType.SW_TYPE_CFF2_APP_FRONTEND, hmiComponentType);
        }

        return getSwVersionCff3(hmiComponentType);
    }

    @Override
    public String getSwVersionIncompatibleConfigConstraint(ComponentType componentType, String parId) {
        return getSwVersionIncompatibleConfigConstraint(BoschConstants.SwType.SW_TYPE_CFF2_APP, componentType, parId);
    }

    @Override
    public List<DuParameterReplyType> getDuParameterReplies() {
        // Requires setEbike first; the list is returned as the reply provides it.
        return this.ebike.getReply().getDuParameterReply();
    }

    private DuParameterReplyType getDuParameterReply(String parId) {
        // StringUtils.equalsIgnoreCase treats two nulls as equal, so a null parId matches a reply
        // whose id is also null.
        Predicate<DuParameterReplyType> duParReplyFilter = duParReply -> StringUtils.equalsIgnoreCase(parId, duParReply.getParId());
        return getDuParameterReply(duParReplyFilter);
    }

    private DuParameterReplyType getDuParameterReply(Predicate<DuParameterReplyType> filter) {
        // The first reply in document order that passes the filter is taken.
        Optional<DuParameterReplyType> res = this.ebike.getReply().getDuParameterReply().stream()
                .filter(filter)
                .findFirst();

        if (res.isPresent()) {
            return res.get();
        } else {
            return null;
        }
    }
}
