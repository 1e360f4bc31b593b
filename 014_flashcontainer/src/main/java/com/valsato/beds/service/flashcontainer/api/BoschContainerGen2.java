package com.valsato.beds.service.flashcontainer.api;

import com.valsato.beds.service.flashcontainer.cff2.Cff2_Data;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_DuParameterReply;
import com.valsato.beds.service.flashcontainer.impl.OemParamDto;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.ProductLine;
import com.valsato.ebike.common.util.BoschConstants;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * interface to get Cff2 container values
 */
public interface BoschContainerGen2 extends BoschContainerBas100VariantInfo {

    /**
     * @return all BUI versions grouped in a map
     * string representation like:
     * <ul>
     *     <li>BUI_110 - 4.50.47</li>
     * </ul>
     */
    Map<String, String> getAllBuiVersions();

    /**
     * Returns if the container is a CFF 2.0 or CFF 3.0 classic container or MDC container
     *
     * @return if it is a classic container true of MDC container false is returned.
     */
    boolean isClassicContainer();

    /**
     * @return all DU parameter replies of the container
     */
    List<Cff2_DuParameterReply> getDuParameterReplies();

    /**
     * Cleans up the previous bas variant info and updates it
     *
     * @param oldBasVariantInfo String containing BasParameters without spaces or tabs.
     */
    void loadBasVariantInfoType(String oldBasVariantInfo);

    /**
     * This method returns a list if all parId/map id from the containers
     * flash-data module
     *
     * @return all map ids as list of strings
     */
    List<String> getMapIdsCff2();

    /**
     * @return ebike manufacturer as string (e.g. BIKE700)
     */
    String getEbikeManufacturerCff2(final String productLineId);

    /**
     * @return ebike model year as string (e.g. 21)
     */
    String getEbikeModelYearCff2(final String productLineId);

    /**
     * @return ebike model as string (e.g. AREB)
     */
    String getEbikeModelCff2(final String productLineId);

    /**
     * This method returns the software version
     * for the passed software type and software component type.
     *
     * @param swType       software type, e.g. APP, MCS
     * @param swCompType software component type
     * @return software version fetched from container
     */
    String getSwVersionCff2(BoschConstants.SwType swType, ComponentType swCompType);

    /**
     * Overload without a SwType. The two-argument form uses the software type to choose among the
     * versions of one component, so this form has to choose without it. Callers that need a
     * specific software type, such as APP or MCS, should use the two-argument form.
     * BoschContainerCommon declares a getSwVersion(ComponentType) of the same shape returning
     * String, while BoschContainerController declares one returning Version. Check which return
     * type a caller expects before switching between them.
     */
    String getSwVersionCff2(ComponentType swCompType);

    /**
     * This method always returns the flash data
     * for the passed map id + parType.
     *
     * @param swType       software type, e.g. APP, MCS
     * @param swCompType software component type
     * @return flash data fetched from container
     */
    Cff2_Data getFlashDataCff2(BoschConstants.SwType swType, ComponentType swCompType);

    /**
     * This method always returns the parameter data
     * (to get replyData use method eBikeCFF3CntInterface.getDataReply(...))
     * for the passed map id.
     *
     * @param mapId (without MAPID- prefix) e.g. 00000087_i18n_9
     * @return parameter data given in map
     * <code>null</code> if the map, paramId, or parType is unknown
     */
    Cff2_Data getParameterDataCff2(String mapId, String endPwd, String buiVersion);

    /**
     * This method always returns the BDUs and BUIs. Since BUI1xx and BUI2xx
     * can be handled by every BDU, no other systems like
     *
     * @param ecuComponentType ecu component type e.g. BDU, GBM
     * @return true if eBike container provides ECU Component contents
     */
    boolean isComponentTypeSupportedByContainer(ComponentType ecuComponentType);

    /**
     * Returns true if HOME-SCREEN (e.g. only functional SW Platform 104A
     * has HOME-SCREEN) or SPLASH-SCREEN is present in Module with correct
     * splashScreenFileName - for ModuleComponentType
     * for passed componentType and splashScreenName
     *
     * @param componentType    ecu component e.g. HMI, GBM
     * @param splashScreenName splashscreen file name
     * @return true if splash screen is present
     */
    boolean isSplashScreenPresentCff2(ComponentType componentType, String splashScreenName);

    /**
     * This method always returns all CFF2 data
     * for passed paraId and Map id from eBike-CFF container and system
     * includes param id without _i18n_ eg 1408
     *
     * @param id (without MAPID- prefix) e.g. 00000087_i18n_9
     * @return parameter contents
     */
    Cff2_Data getCff2DuAppParamData(String id);

    /**
     * Vci needs to check the following:
     * maxSwVersion > currently installedSwVersion > minSwVersion.
     * <p>
     * get min installable/executable swVersion for passed software Type (e.g. MCS, APP)
     * and ECU component type (e.g. DBU1).
     * </p>
     *
     * @param swType normalized software type, e.g. MCS, APP, etc.
     * @param swCompType normalized software component type, e.g. CC_001, BDU1, etc.
     * @return min swVersion
     */
    String getMinSwVersionExecutableReplyCff2(BoschConstants.SwType swType, ComponentType swCompType);

    /**
     * Overload without a SwType. The result is the lower bound in the check maxSwVersion >
     * installed > minSwVersion described above. Versions here are Strings, so compare them
     * version-aware and not with String.compareTo: as text "4.9.0" sorts after "4.10.0", although
     * 9 is less than 10. Callers should also allow for a placeholder such as "-" instead of a
     * version before parsing.
     */
    String getMinSwVersionExecutableReplyCff2(ComponentType swCompType);

    /**
     * This method returns the newest parameterVersion in the eBike-CFF to the passed paramId
     * for the given parType
     *
     * @param mapId the map id to get the newest parameterVersion
     * @param parId the parameter id to get the newest parameterVersion from the map
     * @return the newest version in the eBike-CFF to the passed params or "-"
     */
    String getParameterSwVersionCff2(String mapId, String parId);

    /**
     * This method returns the newest parameterVersion in the eBike-CFF to the passed paramId
     * for all parTypes
     *
     * @param mapId the id to get the newest parameterVersion
     * @return the newest version in the eBike-CFF to the passed params or "-"
     */
    String getParameterSwVersionCff2(String mapId);

    /**
     * This method returns the parametersVersion in the eBike-CFF from the passed paramId
     * or the parMinRequiredVersion if no version is available for the same parType
     *
     * @param paramId       the parameter id to get the version or parMinRequiredVersion from
     * @param parameterType the parameter type to get the version or parMinRequiredVersion from
     * @return the swVersion from the eBike-CFF to the passed params
     */
    String getMinParameterReplySwVersionCff2(final String paramId, final String parameterType);

    /** todo Needs a replacement?
     *
     * @param swType The SwType to separate between each SwVariant
     * @param swCompType ECU/DU for retrieving the SwVariant
     * @return The SwVariant for any component and sw type
     */
    String getSwVariantCff2(ComponentType swCompType, BoschConstants.SwType swType);

    /** todo Needs a replacement?
     *
     * @param swType The SwType to separate between each SwVariant
     * @param swCompType ECU/DU for retrieving the SwVariant
     * @return The HWVariant for any component and sw type
     */
    String getHwVariantCff2(ComponentType swCompType, BoschConstants.SwType swType);

    /** todo needs replacement? get the product line by productlineid
     * returns the product line value for the passed productlineId from the ebike file system
     * @param productLineId product line ID value
     * @return product line value
     */
    String getProductLineCff2(String productLineId);

    /** todo needs replacement? get the bike type by productlineid
     * returns the bike type value for the passed productlineId from the ebike file system
     * @param bikeTypeId bike type ID value
     * @return bike type value
     */
    String getBikeTypeCff2(String bikeTypeId);

    /**
     * @param componentType component type
     * @return OEM parameter
     */
    List<OemParamDto> getOemParameterCff2(ComponentType componentType);

    /**
     * @param swType         used to differentiate the components of a HHCU
     * @param swCompType software component type
     * @param parId parameter identification
     * @return List of all release notes available for a module with languageID as key.
     */
    List<String> getReleaseNotesCff2(String swType, BoschConstants.SwType swCompType, String swVersion, String parId);

    /** todo How is it checked?
     *
     * @return true, if container is valid BUI270 container.
     */
    boolean isValidBUI270ContainerCff2();

    /**
     * @return true, if container is valid BUI275 container.
     */
    boolean isValidBUI275ContainerCff2();

    /**
     * Takes the minVciHmiVersion value from the VCI-HMI module of the eBike-CFF and returns it as a String.
     * If there is no such value or bike model or variantId was not found in the configuration, null will be returned.
     *
     * @return A string representing the minVciHmiVersion value in the container.
     */
    String getRequiredCff2VciVersion();

    /**
     * @return for passed eBikeManufacturer and eBikeVariant* returns
     * the swVersion for the ModuleComponentType BDU1 as value.
     * Only non floating version value will be used to get/returned by this method.
     */
    String getAnyBduSwFromCff2(ProductLine productLine);

    /**
     * This method returns true if a new container is loaded to the
     * BoschcontainerController, which is a BUI270 container.
     *
     * @return if it is a BUI270 container.
     */
    boolean isCff2Loaded();

    /**
     * //todo null of not null?
     *
     * @return BATversionNotConnected from config - returns "-" on error
     */
    String getBatSwVersionNotConnected();

    /**
     * This method always and will only return for DU's (BDU, CC_001, DU 1)
     * <p>
     * for passed SwType, BikeType and ecuComponentType(BDU, CCU, etc.) return the non-floating SwVersion
     * from the eBike-CFF-file-system. For BDU use "parkedByDu" floating value //TODO check BDU change
     *
     * @param swCompType software component type
     * @param systemType system type
     * @param bikeType   software variant e.g. ACTIVE_LINE_PLUS, PERFORMANCE_LINE_SPORT, etc.
     * @return swVersion value from the eBike-CFF-file-system and its matching container.
     */
    String getSwVersionConnectedDuCff2(ComponentType swCompType, Constants.SystemType systemType, String bikeType);

    /**
     * Es wird immer und ausschließlich nur vom HMI (CENTRALHMI_001) zurückgeliefert.
     * Der Rückgabewert ist die Version auf dem HMI (ccuVersion)
     * check comment from the only usage: "only read correct hmi version
     * for correct bike variant (e.g. AL bike needs to have A-HMI)"
     * The user must know which model is being tested.
     *
     * @param hmiComponent - not used
     * @return returns hmi version on the HMI (uses ccuVersion floating value)
     */
    String getSwVersionConnectedHmiCff2(ComponentType hmiComponent);

    /**
     * returns all available parameter ids from container with "baseId + _i18n_"
     * @param applicationId application baseId
     * @return a List of Ids or null
     */
    ArrayList<String> getAllApplicationVariantsWithBaseId(String applicationId);

    /**
     * returns all available parameter ids from container without "_i18n_"
     * @return a List of Ids or null
     */
    ArrayList<String> getAllApplicationParIds();

    /**
     * @param parId parId
     * @return for passed parameter id returns the title of the application
     * or "No item available". //TODO in cff2 the texts are cut to 50 characters
     */
    String getTitleForParId(String parId);

    /**
     * @param id parId
     * @return None CFF2 specific! Always returns null
     */
    String getDescriptionforParId(String id);

    /**
     * approximate comparison ParId
     * search for id from parMap in application parId map
     * @param id parId to check existing or not
     * @return if ParId not found, return false else return true
     */
    boolean isApplicationInContainer(String id);

    /**
     * @param parId parId
     * @return for passed parId returns the icon as bufferedImage
     * or null if there is no icon in the container
     */
    BufferedImage getIconForParId(String parId);

    /**
     * @param parId parId
     * @return None CFF2 specific! Always returns null
     */
    String getBaseIdForParId(String parId);

    /**
     * approximate comparison ParId
     * search for id from parMap in application parId map
     * @param parId parId to check existing or not
     * @return if ParId not found, return "-" otherwise return application variantId
     */
    String getApplicationVariantIdForParId(String parId);

}
