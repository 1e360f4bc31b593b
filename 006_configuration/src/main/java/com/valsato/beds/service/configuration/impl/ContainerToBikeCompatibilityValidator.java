/*
 * Decides whether the loaded flash container fits the connected bike, returning Attribute.Value.OK
 * or a failure value that can carry the names of the components concerned. checkCompatibility
 * first runs a container-level check, then firmware version and hardware variant checks for HMI,
 * DU, BMS1, BMS2 and ABS, in that order. The container-level check is CFF2 (split by user level)
 * or CFF3 (product line, bike type and per-ECU update constraints). The first
 * ContainerBikeIncompatibleException ends the run and is turned into the result. The only instance
 * state is the three collaborators passed to the constructor. isCurrentCff3ConfigurationValid
 * separately re-checks an already configured CFF3 application against the connected ECUs.
 */
package com.valsato.beds.service.configuration.impl;

import static com.valsato.beds.service.configuration.Attribute.Value.BIKE_IDENTIFICATION_ERROR;
import static com.valsato.beds.service.configuration.Attribute.Value.CONTAINER_APPLICATION_PARAMETER_MISSING;
import static com.valsato.beds.service.configuration.Attribute.Value.CONTAINER_SOFTWARE_MISSING;
import static com.valsato.beds.service.configuration.Attribute.Value.CONTAINER_SOFTWARE_OUTDATED;
import static com.valsato.ebike.common.util.BoschConstants.SwType.SW_TYPE_CFF2_APP;
import static com.valsato.ebike.common.util.BoschConstants.SwType.SW_TYPE_CFF2_APP_BACKEND;
import static com.valsato.ebike.common.util.BoschConstants.SwType.SW_TYPE_CFF2_APP_FRONTEND;
import static com.valsato.ebike.common.util.BoschConstants.SwType.SW_TYPE_CFF2_SWIL_DRV;

import com.valsato.beds.service.configuration.Attribute;
import com.valsato.beds.service.configuration.exception.ContainerBikeIncompatibleException;
import com.valsato.beds.service.flashcontainer.api.BoschContainerController.ContainerType;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_DuParameterReply;
import com.valsato.beds.service.flashcontainer.cff3.DuParameterReplyType;
import com.valsato.beds.service.flashcontainer.utils.BikeModelTranslationHelper;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.configuration.HmiIdentification;
import com.valsato.ebike.common.util.BoschConstants.SwType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container to bike compatibility validator.
 */
public class ContainerToBikeCompatibilityValidator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ContainerToBikeCompatibilityValidator.class);

    /**
     * Source of everything read from the bike: which ECUs are connected, their identifications,
     * product line, bike type and application id.
     */
    private final BikeIdentification bikeIdentification;
    /**
     * Gives access to the loaded container through its controller (CFF2 or CFF3 interface, common
     * interface, hardware variants), plus the loaded and configured flags and the bike model.
     */
    private final ContainerConfiguration containerConfiguration;

    /**
     * Only consulted for CFF2 containers, where the IBD user level selects the application-id
     * check instead of the product line and bike type check.
     */
    private final RightsManager rightsManager;

    /**
     * Constructor
     *
     * @param bikeIdentification    bike identification
     * @param containerConfiguration container configuration
     * @param rightsManager         rights manager
     */
    public ContainerToBikeCompatibilityValidator(final BikeIdentification bikeIdentification,
                                                 final ContainerConfiguration containerConfiguration,
                                                 final RightsManager rightsManager) {
        this.bikeIdentification = bikeIdentification;
        this.containerConfiguration = containerConfiguration;
        this.rightsManager = rightsManager;
    }

    /**
     * Checks compatibility between CFF and bike and returns the result of the check.
     *
     * @return result of check
     */
    public Attribute.Value checkCompatibility() {
        // Starts as OK, so the result stays OK both when every check passes and when
        // checkCompatibilityTry skips all checks.
        Attribute.Value result = Attribute.Value.OK;

        try {
            checkCompatibilityTry();
            LOGGER.info("Loaded container is compatible with connected bike!");
        } catch (ContainerBikeIncompatibleException ex) {
            result = handleNegativeCheckTermination(ex);
        }

        return result;
    }

    private void checkCompatibilityTry() throws ContainerBikeIncompatibleException {
        // Nothing is checked unless a container is loaded and an HMI is connected; in that case
        // the result is OK. The container check comes before the per-ECU checks, and the first
        // thrown exception stops the rest.
        if (containerConfiguration.isLoaded() && bikeIdentification.isHmiConnected()) {
            checkContainer();
            checkHmi();
            checkDu();
            checkBms1();
            checkBms2();
            checkAbs();
        }
    }

    private Attribute.Value handleNegativeCheckTermination(final ContainerBikeIncompatibleException ex) {
        LOGGER.warn("Loaded container is not compatible with connected bike!", ex);
        Attribute.Value failure = ex.getFailureDetail();
        String incompatibleComponent = ex.getIncompatibleComponent();
        // The failing component is attached only when the exception names a non-blank one;
        // otherwise any component left from an earlier failure is cleared.
        if (StringUtils.isNoneBlank(incompatibleComponent)) {
            failure.setComponent(incompatibleComponent);
        } else {
            failure.setComponent(null);
        }
        return failure;
    }

    /**
     * The container-level check needs DU data such as the application id, product line and bike
     * type, so it runs only with a DU connected. Every container type other than CFF2 is handled
     * as CFF3.
     */
    private void checkContainer() throws ContainerBikeIncompatibleException {
        // Just check container if DU is connected
        if (bikeIdentification.isDuConnected()) {
            ContainerType containerType = containerConfiguration.getContainerController().getContainerType();

            if (containerType == ContainerType.CFF2) {
                checkCff2Compatibility();
            } else {
                checkCff3Compatibility();
            }
        }
    }

    private void checkCff2Compatibility() throws ContainerBikeIncompatibleException {
        if (rightsManager.getUserLevel() == UserLevel.IBD) {
            checkCff2CompatibilityIbd();
        } else {
            checkCff2CompatibilityOem();
        }
    }

    private void checkCff2CompatibilityIbd() throws ContainerBikeIncompatibleException {
        // The check is skipped only when the DU is a BDU1xx that is also in its boot loader. Any
        // other DU, or a BDU1xx running its application, must report an application id that the
        // CFF2 container contains.
        if (!bikeIdentification.getDuIdentification().getComponentType().isBDU1xx()
                || !bikeIdentification.getDuIdentification().isBootLoader()) {
            String applicationIdBike = bikeIdentification.getApplicationId();
            if (StringUtils.isBlank(applicationIdBike)) {
                // A blank application id on the DU is reported as a bike-side problem
                // (BIKE_IDENTIFICATION_ERROR), not as a container problem.
                throw new ContainerBikeIncompatibleException("No application (id) installed on DU!",
                        BIKE_IDENTIFICATION_ERROR, bikeIdentification.getDuIdentification().getComponentType());
            } else if (!containerConfiguration.getContainerController().getCff2Interface().isApplicationInContainer(
                    applicationIdBike)) {
                throw new ContainerBikeIncompatibleException(
                        "Installed application ID on DU '" + applicationIdBike + "' is not in container!",
                        CONTAINER_APPLICATION_PARAMETER_MISSING,
                        bikeIdentification.getDuIdentification().getComponentType());
            }
        }
    }

    private void checkCff2CompatibilityOem() throws ContainerBikeIncompatibleException {
        // Non-IBD path: an empty reply list fails at once. With a blank bike application id the
        // product line and bike type checks are skipped and the container is accepted.
        List<Cff2_DuParameterReply> duParameterReplies = containerConfiguration.getContainerController().getCff2Interface().getDuParameterReplies();

        if (duParameterReplies.isEmpty()) {
            throw new ContainerBikeIncompatibleException("No applications in container!",
                    Attribute.Value.CONTAINER_APPLICATION_PARAMETER_MISSING);
        } else if (StringUtils.isNotBlank(bikeIdentification.getApplicationId())) {
            checkAllProductLinesAndBikeTypesCff2();
        }
    }

    /**
     * Unlike the CFF3 path, where one matching reply is enough, here every DU parameter reply must
     * match the bike's product line and its bike type. The first mismatch throws.
     */
    private void checkAllProductLinesAndBikeTypesCff2() throws ContainerBikeIncompatibleException {
        for (Cff2_DuParameterReply duParameterReply : containerConfiguration.getContainerController().getCff2Interface().getDuParameterReplies()) {
            checkProductLine(duParameterReply);
            checkBikeType(duParameterReply);
        }
    }

    private void checkProductLine(final Cff2_DuParameterReply duParameterReply) throws ContainerBikeIncompatibleException {
        // Compares the ODX name of the bike's product line with the reply's product line, exactly
        // and case-sensitively via StringUtils.equals.
        String bikeProductLine = bikeIdentification.getProductLine().getOdxName();
        String containerProductLine = duParameterReply.getParProductLine();
        if (!StringUtils.equals(bikeProductLine, containerProductLine)) {
            throw new ContainerBikeIncompatibleException("Bike productLine '" + bikeProductLine
                    + "' does not match container <du-parameter-duParameterReply> '" + containerProductLine + "'",
                    Attribute.Value.CONTAINER_PRODUCT_LINE_MISSING);
        }
    }

    private void checkBikeType(final Cff2_DuParameterReply duParameterReply) throws ContainerBikeIncompatibleException {
        String bikeBikeType = bikeIdentification.getBikeType();
        String containerBikeType = duParameterReply.getParBikeType();
        if (!StringUtils.equals(bikeBikeType, containerBikeType)) {
            throw new ContainerBikeIncompatibleException("Bike bikeBikeType '" + bikeBikeType
                    + "' does not match container <du-parameter-duParameterReply> '" + containerBikeType + "'",
                    Attribute.Value.CONTAINER_BIKE_TYPE_MISSING);
        }
    }

    private void checkCff3Compatibility() throws ContainerBikeIncompatibleException {
        // Two stages: at least one application id must match the product line and bike type, and
        // at least one of those ids must satisfy the update constraints of every connected ECU.
        // The failure reason from the first stage tells the user which property found no match.
        CompatibleApplicationIdsCheckResult matches = getApplicationIdsFromContainerThatMatchBikeProductLineAndBikeType();

        if (matches.getCompatibleApplicationIds().isEmpty()) {
            throw new ContainerBikeIncompatibleException(
                    "No compatible application (id) in container for productLine='" + bikeIdentification.getProductLine()
                            + "' & bikeType='" + bikeIdentification.getBikeType() + "'!", matches.getFailureReason());
        }

        if (!isValidContainerConfigurationPossible(matches.getCompatibleApplicationIds())) {
            // The component text lists every connected ECU name and the bike model, because the
            // failure is about the combination rather than one ECU.
            throw new ContainerBikeIncompatibleException("No compatible application in container for bike",
                    Attribute.Value.CONTAINER_HARDWARE_CONFIGURATION_INVALID, createStringWithAllEcuNamesAndBikeModel());
        }
    }

    /**
     * Walks all CFF3 DU parameter replies and collects the ids of those matching both product line
     * and bike type. Meanwhile it records how far the best reply got. Example: reply A matches the
     * product line but not the bike type, which gives CONTAINER_BIKE_TYPE_MISSING; reply B misses
     * the product line, yet the reason stays CONTAINER_BIKE_TYPE_MISSING. With no replies it stays
     * CONTAINER_APPLICATION_PARAMETER_MISSING.
     */
    private CompatibleApplicationIdsCheckResult getApplicationIdsFromContainerThatMatchBikeProductLineAndBikeType() {
        CompatibleApplicationIdsCheckResult result = new CompatibleApplicationIdsCheckResult();
        List<DuParameterReplyType> duParameterReplies = containerConfiguration.getContainerController().getCff3Interface().getDuParameterReplies();

        for (DuParameterReplyType duParameterReply : duParameterReplies) {
            result.updatePotentialFailureReason(Attribute.Value.CONTAINER_PRODUCT_LINE_MISSING);
            if (StringUtils.equals(bikeIdentification.getProductLine().getOdxName(), duParameterReply.getParProductLine())) {
                result.updatePotentialFailureReason(Attribute.Value.CONTAINER_BIKE_TYPE_MISSING);
                if (StringUtils.equals(bikeIdentification.getBikeType(), duParameterReply.getParBikeType())) {
                    result.addCompatibleApplicationId(duParameterReply.getParId());
                }
            }
        }

        return result;
    }

    /**
     * True as soon as any candidate id is compatible with all connected ECUs. It is false for an
     * empty list.
     */
    private boolean isValidContainerConfigurationPossible(final List<String> bikeCompatibleApplicationIds) {
        for (String applicationId : bikeCompatibleApplicationIds) {
            if (isApplicationCompatibleWithAllEcus(applicationId)) {
                return true;
            }
        }
        return false;
    }

    private boolean isApplicationCompatibleWithAllEcus(final String applicationId) {
        // Every connected component type must accept the application. The first rejection is
        // logged at debug level and ends the loop.
        for (ComponentType componentType : bikeIdentification.getAllConnectedComponentTypes()) {
            if (!isApplicationCompatibleWithEcu(applicationId, componentType)) {
                LOGGER.debug("Application ID '{}' is incompatible with ECU '{}'", applicationId, componentType);
                return false;
            }
        }

        LOGGER.debug("Application ID '{}' is compatible with all connected ECUs", applicationId);
        return true;
    }

    private boolean isApplicationCompatibleWithEcu(final String applicationId, final ComponentType componentType) {
        // BUI27x components have separate frontend and backend software types, so both of their
        // constraints must hold. All other components are checked against the single CFF2_APP
        // software type.
        if (!componentType.isBUI27x()) {
            return isApplicationCompatibleWithNonNyonEcu(applicationId, componentType);
        }
        return isApplicationCompatibleWithNyon(applicationId, componentType);
    }

    private boolean isApplicationCompatibleWithNonNyonEcu(final String applicationId, final ComponentType componentType) {
        String swMinReqVersion;
        // Reads the minimum-required-version update constraint that the CFF3 container defines for
        // this software type, component and application id.
        swMinReqVersion = containerConfiguration.getContainerController().getCff3Interface().getMinRequiredVersionUpdateConstraintCff3(SW_TYPE_CFF2_APP, componentType, applicationId);
        return isCompatible(swMinReqVersion);
    }

    private boolean isApplicationCompatibleWithNyon(final String applicationId, final ComponentType componentType) {
        String swMinReqVersionFrontEnd = containerConfiguration.getContainerController().getCff3Interface().getMinRequiredVersionUpdateConstraintCff3(SW_TYPE_CFF2_APP_FRONTEND, componentType, applicationId);
        String swMinReqVersionBackEnd = containerConfiguration.getContainerController().getCff3Interface().getMinRequiredVersionUpdateConstraintCff3(SW_TYPE_CFF2_APP_BACKEND, componentType, applicationId);

        return isCompatible(swMinReqVersionFrontEnd) && isCompatible(swMinReqVersionBackEnd);
    }

    /**
     * A constraint counts as compatible only when it is non-blank and contains no '-'. A null,
     * empty or whitespace-only value, or any value with a hyphen, rejects the application for that
     * ECU.
     */
    private boolean isCompatible(final String swMinReqVersion) {
        return StringUtils.isNoneBlank(swMinReqVersion) && !swMinReqVersion.contains("-");
    }

    /**
     * Builds the component text for hardware-configuration failures. Example: connected names "X"
     * and "Y" plus a translated model "M" give "X, Y, M". A blank model name is left out.
     */
    private String createStringWithAllEcuNamesAndBikeModel() {
        List<String> connectedComponentNames = getComponentNamesOfAllConnectedEcus();

        String modelName = BikeModelTranslationHelper.createTranslatedBikeModel(containerConfiguration.getBikeModel());
        if (StringUtils.isNotBlank(modelName)) {
            connectedComponentNames.add(modelName);
        }

        return StringUtils.join(connectedComponentNames, ", ");
    }

    private void checkHmi() throws ContainerBikeIncompatibleException {
        // For a CUI1xx HMI a settings flag decides whether it is checked; any other HMI is checked
        // only when connected.
        if (shouldHmiBeChecked()) {
            checkComponentFirmware(bikeIdentification.getHmiIdentification());
            checkComponentHardwareVariant(bikeIdentification.getHmiIdentification());
        }
    }

    private void checkDu() throws ContainerBikeIncompatibleException {
        // DU, BMS1, BMS2 and ABS follow one pattern: skip the component if it is not connected,
        // otherwise check its firmware version and then its hardware variant.
        if (bikeIdentification.getDuIdentification().isConnected()) {
            checkComponentFirmware(bikeIdentification.getDuIdentification());
            checkComponentHardwareVariant(bikeIdentification.getDuIdentification());
        }
    }

    private void checkBms1() throws ContainerBikeIncompatibleException {
        if (bikeIdentification.getBms1Identification().isConnected()) {
            checkComponentFirmware(bikeIdentification.getBms1Identification());
            checkComponentHardwareVariant(bikeIdentification.getBms1Identification());
        }
    }

    private void checkBms2() throws ContainerBikeIncompatibleException {
        if (bikeIdentification.getBms2Identification().isConnected()) {
            checkComponentFirmware(bikeIdentification.getBms2Identification());
            checkComponentHardwareVariant(bikeIdentification.getBms2Identification());
        }
    }

    private void checkAbs() throws ContainerBikeIncompatibleException {
        if (bikeIdentification.getAbsIdentification().isConnected()) {
            checkComponentFirmware(bikeIdentification.getAbsIdentification());
            checkComponentHardwareVariant(bikeIdentification.getAbsIdentification());
        }
    }

    private void checkComponentFirmware(final EcuIdentification ecuIdentification)
            throws ContainerBikeIncompatibleException {
        // A BUI27x component needs an HmiIdentification, because the frontend version is read from
        // it. Any other identification type for a BUI27x fails as a bike identification error.
        if (!ecuIdentification.getComponentType().isBUI27x()) {
            checkStandardComponentFirmware(ecuIdentification);
        } else {
            if (!(ecuIdentification instanceof HmiIdentification)) {
                throw new ContainerBikeIncompatibleException(
                        "ECU identification's corrupt! Firmware for component '" + ecuIdentification.getComponentType()
                                + "' could not be checked!", BIKE_IDENTIFICATION_ERROR);
            }
            checkNyonFirmware((HmiIdentification) ecuIdentification);
        }
    }

    private void checkNyonFirmware(final HmiIdentification hmiIdentification)
            throws ContainerBikeIncompatibleException {
        // The frontend is checked before the backend, so a frontend failure means the backend is
        // never checked, even when that failure is later ignored.
        try {
            checkFrontEndFirmware(hmiIdentification);
            checkBackEndFirmware(hmiIdentification);
        } catch (ContainerBikeIncompatibleException ex) {
            handleNyonFirmwareCheckFailed(hmiIdentification, ex);
        }
    }

    private void checkFrontEndFirmware(final HmiIdentification hmiIdentification)
            throws ContainerBikeIncompatibleException {
        String ecuFrontEndFirmwareVersion = hmiIdentification.getFrontendSwVersion();
        // The container's frontend version for this component is looked up under the
        // CFF2_APP_FRONTEND software type. The ECU's frontend version comes from the HMI
        // identification.
        String containerFrontEndFirmwareVersion = containerConfiguration.getContainerController().getBoschContainerCommonInterface().getSwVersion(
                SW_TYPE_CFF2_APP_FRONTEND, hmiIdentification.getComponentType());

        checkComponentFirmware(ecuFrontEndFirmwareVersion, containerFrontEndFirmwareVersion,
                hmiIdentification.getComponentType());
    }

    private void checkBackEndFirmware(final HmiIdentification hmiIdentification)
            throws ContainerBikeIncompatibleException {
        // The backend version on the ECU is the HMI's plain software version, compared with the
        // container's CFF2_APP_BACKEND version.
        String ecuBackEndFirmwareVersion = hmiIdentification.getSwVersion();
        String containerBackEndFirmwareVersion = containerConfiguration.getContainerController().getBoschContainerCommonInterface().getSwVersion(
                SW_TYPE_CFF2_APP_BACKEND, hmiIdentification.getComponentType());

        checkComponentFirmware(ecuBackEndFirmwareVersion, containerBackEndFirmwareVersion,
                hmiIdentification.getComponentType());
    }

    private void handleNyonFirmwareCheckFailed(final HmiIdentification hmiIdentification,
                                               final ContainerBikeIncompatibleException ex) throws ContainerBikeIncompatibleException {
        // A BIKE_IDENTIFICATION_ERROR (an unreadable ECU version) is ignored when the HMI is in
        // its boot loader. Every other failure is rethrown unchanged.
        Attribute.Value adaptedResult = adaptNyonFirmwareCheckResult(ex.getFailureDetail(), hmiIdentification);
        if (adaptedResult != Attribute.Value.OK) {
            throw ex;
        }
        LOGGER.debug("Nyon firmware check has been skipped!");
    }

    private Attribute.Value adaptNyonFirmwareCheckResult(final Attribute.Value checkResult,
                                                         final EcuIdentification ecuIdentification) {
        if (checkResult == BIKE_IDENTIFICATION_ERROR && ecuIdentification.isBootLoader()) {
            return Attribute.Value.OK;
        } else {
            return checkResult;
        }
    }

    private void checkStandardComponentFirmware(final EcuIdentification ecuIdentification)
            throws ContainerBikeIncompatibleException {
        String ecuFirmwareVersion = ecuIdentification.getSwVersion();
        // Non-BUI27x components are compared against the container version registered for their
        // component type alone, without a software type.
        String containerFirmwareVersion = containerConfiguration.getContainerController().getBoschContainerCommonInterface().getSwVersion(
                ecuIdentification.getComponentType());

        checkComponentFirmware(ecuFirmwareVersion, containerFirmwareVersion, ecuIdentification.getComponentType());
    }

    private void checkComponentFirmware(final String ecuFirmwareVersion, final String containerFirmwareVersion,
                                        final ComponentType componentType) throws ContainerBikeIncompatibleException {
        // Order of the checks: the ECU version must parse (else BIKE_IDENTIFICATION_ERROR), the
        // container version must parse (else CONTAINER_SOFTWARE_MISSING), and the ECU must not be
        // newer than the container (else CONTAINER_SOFTWARE_OUTDATED). Equal or older ECU versions
        // pass.
        Version ecuVersion = convertStringToVersion(ecuFirmwareVersion);
        if (ecuVersion == null) {
            throw new ContainerBikeIncompatibleException(
                    "ECU firmware version '" + ecuFirmwareVersion + "' for component '" + componentType + "'is invalid!",
                    BIKE_IDENTIFICATION_ERROR, componentType);
        }

        Version cffVersion = convertStringToVersion(containerFirmwareVersion);
        if (cffVersion == null) {
            throw new ContainerBikeIncompatibleException(
                    "Container firmware version '" + containerFirmwareVersion + "' for component '" + componentType + "'is invalid!",
                    CONTAINER_SOFTWARE_MISSING, componentType);
        }

        // Only a strictly greater ECU version fails. The container may therefore downgrade
        // nothing, but may reflash the same version or a newer one.
        if (ecuVersion.compareTo(cffVersion) > 0) {
            throw new ContainerBikeIncompatibleException("ECU firmware version '" + ecuFirmwareVersion
                    + "' is greater than container firmware version '" + containerFirmwareVersion + "'!",
                    CONTAINER_SOFTWARE_OUTDATED, componentType);
        }
    }

    /**
     * Returns null instead of throwing when Version.parse fails with IOException or
     * NumberFormatException. The callers turn that null into the matching failure value.
     */
    private Version convertStringToVersion(final String versionString) {
        Version version = null;
        try {
            version = Version.parse(versionString);
        } catch (IOException | NumberFormatException ex) {
            LOGGER.warn("String '{}' conversion to version object not possible!", versionString, ex);
        }
        return version;
    }

    private void checkComponentHardwareVariant(final EcuIdentification ecuIdentification)
            throws ContainerBikeIncompatibleException {
        ComponentType component = ecuIdentification.getComponentType();
        String bikeHwVariant = ecuIdentification.getHwVariant();

        // Victor DUs are checked first against the software-in-the-loop driver variant and then
        // the application variant. BUI27x components are checked against the frontend and backend
        // variants. Every other component is checked only against the application variant.
        if (component.isBDUVictor()) {
            checkVictorDuHardwareVariant(component, bikeHwVariant);
        } else if (component.isBUI27x()) {
            checkNyonHardwareVariant(component, bikeHwVariant);
        } else {
            checkHardwareVariant(bikeHwVariant, SW_TYPE_CFF2_APP, component);
        }
    }

    private void checkVictorDuHardwareVariant(final ComponentType component, final String bikeHwVariant)
            throws ContainerBikeIncompatibleException {
        checkHardwareVariant(bikeHwVariant, SW_TYPE_CFF2_SWIL_DRV, component);
        checkHardwareVariant(bikeHwVariant, SW_TYPE_CFF2_APP, component);
    }

    private void checkNyonHardwareVariant(final ComponentType component, final String bikeHwVariant)
            throws ContainerBikeIncompatibleException {
        checkHardwareVariant(bikeHwVariant, SW_TYPE_CFF2_APP_FRONTEND, component);
        checkHardwareVariant(bikeHwVariant, SW_TYPE_CFF2_APP_BACKEND, component);
    }

    private void checkHardwareVariant(final String bikeHwVariant, final SwType swType, final ComponentType component)
            throws ContainerBikeIncompatibleException {
        // A blank hardware variant on the bike skips the check entirely. Otherwise the container
        // variant must be non-blank and equal the bike variant either as-is or with "HW_" removed.
        // Example: bike "HW_3" passes against container "HW_3" and against "3", but fails against
        // "4" or a blank value.
        if (StringUtils.isNotBlank(bikeHwVariant)) {
            String containerHwVariant = containerConfiguration.getContainerController().getHwVariant(component, swType);
            if (StringUtils.isBlank(containerHwVariant) || !StringUtils.equals(bikeHwVariant, containerHwVariant)
                    && !StringUtils.equals(bikeHwVariant.replace("HW_", ""), containerHwVariant)) {
                throw new ContainerBikeIncompatibleException("Hardware variant check for component '" + component
                        + "' failed! Bike='" + bikeHwVariant + "'; Container='" + containerHwVariant + "'",
                        Attribute.Value.CONTAINER_HARDWARE_VARIANT_MISSING, component);
            }
        }
    }

    /**
     * Package-private check used after configuration: when a CFF3 container is loaded and
     * configured, the configured par id must still satisfy the update constraints of every
     * connected ECU. In all other cases the result is OK.
     */
    Attribute.Value isCurrentCff3ConfigurationValid() {
        if (containerConfiguration.getContainerController().isCff3Loaded() && containerConfiguration.isConfigured()) {
            if (!isApplicationCompatibleWithAllEcus(containerConfiguration.getConfiguredParId())) {
                Attribute.Value failure = Attribute.Value.CONTAINER_HARDWARE_CONFIGURATION_INVALID;
                // The component text names all connected ECUs and the bike model, the same as the
                // configuration failure in checkCff3Compatibility.
                failure.setComponent(createStringWithAllEcuNamesAndBikeModel());
                return failure;
            }
        }
        return Attribute.Value.OK;
    }

    private List<String> getComponentNamesOfAllConnectedEcus() {
        // Returns a new modifiable list, which lets the caller append the model name. The DU is
        // listed by the bike's product line display name; the other ECUs are listed by their
        // component product name.
        List<String> connectedComponentNames = new ArrayList<>();

        if (bikeIdentification.isHmiConnected()) {
            connectedComponentNames.add(bikeIdentification.getHmiIdentification().getComponentType().getProductName());
        }
        if (bikeIdentification.isDuConnected()) {
            connectedComponentNames.add(bikeIdentification.getProductLineDisplayName());
        }
        if (bikeIdentification.isBms1Connected()) {
            connectedComponentNames.add(bikeIdentification.getBms1Identification().getComponentType().getProductName());
        }
        if (bikeIdentification.isBms2Connected()) {
            connectedComponentNames.add(bikeIdentification.getBms2Identification().getComponentType().getProductName());
        }
        if (bikeIdentification.isAbsConnected()) {
            connectedComponentNames.add(bikeIdentification.getAbsIdentification().getComponentType().getProductName());
        }

        return connectedComponentNames;
    }

    private boolean shouldHmiBeChecked() {
        // A CUI1xx HMI is checked according to the setting alone, whatever its connected state.
        if (bikeIdentification.getHmiIdentification().getComponentType().isCUI1xx()) {
            return shouldCobiBeChecked();
        } else {
            return bikeIdentification.getHmiIdentification().isConnected();
        }
    }

    private boolean shouldCobiBeChecked() {

        try {
            // A missing "cobi_flash_active" setting is logged and treated as false, so the CUI1xx
            // HMI checks are then skipped.
            return SettingsProxy.getInstance().getGlobalSettings().getBoolean("cobi_flash_active");
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.warn("Flag for Cobi flash activation not found in settings: {}", ex.getMessage());
        }
        return false;
    }

    /**
     * Collects the CFF3 application ids that match the bike, plus the most specific reason why
     * none might. Non-static, so it can only be created from a validator instance.
     */
    private class CompatibleApplicationIdsCheckResult {
        private List<String> compatibleApplicationIds;
        private Attribute.Value failureReason;

        private CompatibleApplicationIdsCheckResult() {
            compatibleApplicationIds = new ArrayList<>();
            // Starts at CONTAINER_APPLICATION_PARAMETER_MISSING, which is what the result reports
            // when the container has no DU parameter replies at all.
            failureReason = Attribute.Value.CONTAINER_APPLICATION_PARAMETER_MISSING;
        }

        private void addCompatibleApplicationId(final String applicationId) {
            // Blank ids are dropped. A matching reply without an id therefore leaves the list
            // empty, and the reported reason becomes CONTAINER_BIKE_TYPE_MISSING.
            if (StringUtils.isNoneBlank(applicationId)) {
                compatibleApplicationIds.add(applicationId);
            }
        }

        private List<String> getCompatibleApplicationIds() {
            return compatibleApplicationIds;
        }

        private void updatePotentialFailureReason(final Attribute.Value reason) {
            // CONTAINER_BIKE_TYPE_MISSING is final: once some reply matched the product line,
            // later replies that miss the product line cannot downgrade the reason back to
            // CONTAINER_PRODUCT_LINE_MISSING.
            if (failureReason != Attribute.Value.CONTAINER_BIKE_TYPE_MISSING) {
                failureReason = reason;
            }
        }

        private Attribute.Value getFailureReason() {
            return failureReason;
        }
    }
}
