package com.valsato.beds.service.flashcontainer.api;

import com.valsato.beds.service.flashcontainer.exception.FlashDataNotAvailableException;
import com.valsato.beds.service.flashcontainer.impl.FlashData;
import com.valsato.beds.service.flashcontainer.impl.OemParamDto;
import com.valsato.beds.service.flashcontainer.utils.BoschContainerDataElementWrapper;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.util.BoschConstants;

import java.util.List;
import java.util.Map;

/**
 * Methods that work for both CFF2 and CFF3 containers.
 * BoschContainerController.getBoschContainerCommonInterface returns this type, so callers need not
 * branch on the loaded generation. Several getters here document "-" rather than null on error,
 * and callers rely on that.
 */
public interface BoschContainerCommon {
    /**
     * @return a List of Strings which represent an eBike map. this includes
     * base map and i18n map ids like:
     * <ul>
     *     <li>12345678</li>
     *     <li>12345678_i18n_109</li>
     *     <li>12345678_i18n_109</li>
     *     <li>99999999_i18n_113</li>
     * </ul>
     */
    List<String> getMapIds();

    /**
     * @param swType software type
     * @param swCompType software component type (e.g. HMI, BDU, etc)
     * @return a data element Wrapper which copies the data from the flash data
     * @throws FlashDataNotAvailableException this exception is thrown when data is not available
     *                                        for the fps file in the given container
     */
    BoschContainerDataElementWrapper getDataElement(BoschConstants.SwType swType, ComponentType swCompType)
        throws FlashDataNotAvailableException;

    /**
     * @param componentType ecu component wanted
     * @return List of OEM parameters (supporting both BUI270 and BUI275 parameters)
     * Returns empty list if there are no OEM parameters for component defined in the component interface.
     */
    List<OemParamDto> getOemParameter(ComponentType componentType);

    /**
     * @param ecuType    ecu base component
     * @param swCompType data element wrapper from the container interface.
     * @return flash data for the given ecuType and data element
     */
    FlashData getBoschContainerFlashData(ComponentType ecuType,
                                         BoschContainerDataElementWrapper swCompType);

    /**
     * @param id id to get parameter data for
     * @return All CFF3 data for split paraId eg 1408_i18n_109 and combined paraID
     * @throws FlashDataNotAvailableException this exception is thrown when data is not available
     *                                        for the fps file in the given container
     */
    BoschContainerDataElementWrapper getDuAppParamData(String id) throws FlashDataNotAvailableException;

    /**
     * @param moduleCompType   ecu Component wanted
     * @param splashScreenName splashscreen file name
     * @return true, if the file is in the container (either b file or b64)
     * and on the HMI valid
     */
    boolean isSplashScreenPresent(ComponentType moduleCompType, String splashScreenName);

    /**
     * For passed swType and ecu component type (e.g. CC_001, BDU, etc.),
     * returns the correct swVersion - "-" on error
     *
     * @param swType     e.g. HMI, BKS, etc.
     * @param ecuCompType e.g. BDU, CCU, etc.
     * @return swVersion of passed ecu component
     */
    String getSwVersion(BoschConstants.SwType swType, ComponentType ecuCompType);

    /**
     * This method returns a software version for the passed swType and ecu component type (BDU, CCU, etc.).
     * The potential floating values like $EBIKECONFIGURATION/swCompVersion/"CFF software version"/...
     * are taken into account when software version is returned too.
     * If e.g. - is returned then no connection to VCI HMI etc. is established, A & L FW update
     * may force BDU version like - (should be treated as BDU 6.10.xx)
     *
     * @param compType SwCompType, e.g. BDU01
     * @return software version of given ecuComponent
     */
    String getSwVersion(ComponentType compType);

    /**
     * this method tries to find the parameter version in the container.
     * First it looks for the swVersion, then for
     * parMinRequiredVersion. If both are not filled "-" is returned.
     *
     * @param parId id of parameter
     * @return par-version or minRequiredParVersion from the container for given parId.
     * If parVersion is also not available, "-" is returned.
     */
    String getParameterVersion(String parId);

    /**
     * Takes the minVciHmiVersion value from the VCI-HMI module of the eBike-CFF and returns it as a String.
     * If there is no such value or bike model or variantId was not found in the configuration, null will be returned.
     *
     * @return A string representing the minVciHmiVersion value in the container.
     */
    String getRequiredVciVersion();

    /**
     * If no connection can be established, the BAT version of the most matching container is returned.
     *
     * @return BATversionNotConnected from config - returns "-" on error
     */
    String getBatSwVersionNotConnected();

    /**
     * This method always and only returns for DU's (BDU, CC_001, DU 1)
     * <p>
     * for passed SystemType, BikeType and ecuComponentType(BDU, CCU, etc.) return the non-floating SwVersion
     * from eBike-CFF-file-system. For BDU use "parkedByDu" floating value //TODO check BDU change
     *
     * @param ecuComponentType ecu component type e.g. BDU, GBM
     * @param systemType      system type
     * @param bikeType        software variant e.g. ACTIVE_LINE_PLUS, PERFORMANCE_LINE_SPORT, etc.
     * @return swVersion value from the eBike-CFF-file-system and its matching container.
     */
    String getSwVersionConnectedDu(ComponentType ecuComponentType, Constants.SystemType systemType,
                                   String bikeType);

    /**
     * This method always and only returns for the HMI as it is the CENTRALHMI_001 component.
     * returns hmi version on the HMI (uses ccuVersion floating value).
     * It uses the cff's HWVariant and SWVariant - there is no check with the eBike variant.
     * //TODO check "HMI", "AUE" question if should be still in there? Meaning based on ELabel or Bike variant
     *
     * @param hmiComponent not used - should be removed
     * @return the floating HMI-version which is quired from the active HMI
     */
    String getSwVersionConnectedHmi(ComponentType hmiComponent);

    /**
     * @param productLineId product line String value
     * @return car brand for passed productlineId
     */
    String getEbikeModel(String productLineId);

    /**
     * @return all BUI versions grouped in a map
     * string representation like:
     * <ul>
     *     <li>BUI_110 - 4.50.47</li>
     * </ul>
     */
    Map<String, String> getAllBuiVersions(String filename);

    /**
     * Takes the same buiVersion and endPwd inputs as getParameterDataCff, but declares no checked
     * exception. A failure therefore has to surface through the boolean result or an unchecked
     * exception.
     */
    boolean processCffParaData(String buiVersion, String paramId, String endPwd);

    /**
     * Like getDuAppParamData, but also selects by BUI version and endPwd. Callers must handle
     * FlashDataNotAvailableException when the container holds no matching data.
     */
    BoschContainerDataElementWrapper getParameterDataCff(String id, String buiVersion, String endPwd) throws FlashDataNotAvailableException;

    /**
     * Flash-data counterpart of processCffParaData. The parameter named ecuType takes the software
     * type and swCompType takes the component, in the same order as getDataElement, so pass
     * arguments by their types.
     */
    boolean processCffFlashData(BoschConstants.SwType ecuType, ComponentType swCompType);

    /**
     * Same argument order as processCffFlashData: the SwType first, the ComponentType second,
     * whatever the parameter names suggest.
     */
    String decryptFlashData(BoschConstants.SwType ecuType, ComponentType swCompType);

}
