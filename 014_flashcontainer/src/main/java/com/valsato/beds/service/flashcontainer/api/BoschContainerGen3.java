package com.valsato.beds.service.flashcontainer.api;

import com.valsato.beds.service.flashcontainer.cff3.DataType;
import com.valsato.beds.service.flashcontainer.cff3.DuParameterReplyType;
import com.valsato.beds.service.flashcontainer.impl.OemParamDto;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.ProductLine;
import com.valsato.ebike.common.util.BoschConstants;

import java.util.List;
import java.util.Map;

/**
 * interface to get Cff3 container values
 */
public interface BoschContainerGen3 extends BoschContainerBas100VariantInfo {

    /**
     * Returns the software version that has any constraint based on the constraint target vehicle version
     * from IndependentApplication or ModuleComponentType selection.
     *
     * @param hasConstraintSwType software version
     * @param hasConstraintSwComponent software type
     * @param targetElement constraint target vehicle, e.g. MRAD
     * @return software version or empty string
     * @throws ConfigurationNotFoundException if no config is found for the specified target element
     */
    String getSwVersionIncompatibleConfigConstraint(
        BoschConstants.SwType hasConstraintSwType,
        ComponentType hasConstraintSwComponent,
        String targetElement
    ) throws ConfigurationNotFoundException;

    /**
     * Returns the min software version that has any constraint based on the any selection.
     *
     * @param hasConstraintSwComponent software type
     * @param targetElement target element
     * @return software version
     * @throws ConfigurationNotFoundException if no config is found for the specified target element
     */
    String getSwVersionIncompatibleConfigConstraint(
        ComponentType hasConstraintSwComponent,
        String targetElement
    ) throws ConfigurationNotFoundException;

    /**
     * Returns true if CFF3 classic container has been added to zip file
     * or CFF3 MDC container has been added and a MDC container has been chosen.
     *
     * @return if it is a valid container true is returned.
     */
    boolean isCff3Loaded();

    /**
     * returns the BikeType for the passed productlineId from the
     * eBike-CFF container for the target element root 'BasicConfig'.
     *
     * @param productLineId product line ID value
     * @return bike type value
     */
    String getCustomizedBikeType(String productLineId);

    /**
     * returns the e.g. BIKE700 for the passed productlineId from the current ebikeCFF-file-system
     *
     * @param productLineId product line ID value
     * @return ebike manufacturer String
     */
    String getEbikeManufacturerCff3(String productLineId);

    /**
     * Returns the ebike model year as string, e.g. "21".
     *
     * @param productLineId product line ID value
     * @return ebike model year as string
     * or "-" if not found
     */
    String getEbikeModelYearCff3(String productLineId);

    /**
     * @param productLineId product line ID value
     * @return ebike model as string (e.g. BIKE700)
     */
    String getEbikeModelCff3(String productLineId);

    /**
     * Returns the flash data for passed SwType (e.g. HMI, MCS, etc.)
     * and ECU component type (e.g. HMI, GBM, eZone, etc.).
     *
     * @param swType     normalized software type, e.g. MCS, APP, etc.
     * @param ecuCompType normalized software component type, e.g. CC_001, BDU1, etc. Required for determine missing DU
     * @return flash data of passed ecuCompType
     */
    DataType getFlashDataCff3(BoschConstants.SwType swType, ComponentType ecuCompType);

    /**
     * Returns the container version string based on the EBContainerWeb version for the selected specific variant.
     *
     * @return the container version string, null if the version is not a valid string
     */
    String getRequiredCff3VciVersion();

    /**
     * This method returns a list if all parameter/map ids
     * from eBike-CFF-file-system
     *
     * @return all parameters ids and map ids as list
     */
    List<String> getMapIdsCff3();

    /**
     * Returns the parameter data in given map.
     *
     * @param mapId (without MAPID- prefix) e.g. 00000087_i18n_9
     * @param endPwd
     * @param buiVersion e.g ShareRoot_COM-70_Customizing_BUI270_v4.40.69_
     * If multiple data are available the entry defined in path "$EBIKECONFIGURATION/HWModuleIdentification/*"
     * (ebike_sw_version_defaults.xml) is preferred!
     * @return parameter contents
     */
    DataType getParameterDataCff3(String mapId, String endPwd, String buiVersion);

    /**
     * Returns APP parameter data depending on passed id
     *
     * @param id parameter id
     * @return data type
     */
    DataType getDuAppParamDataCff3(String id);

    /**
     * return the product line value for the passed productlineId from the ebike file system
     *
     * @param productLineId product line ID value
     * @return car product line value
     */
    String getBikeTypeCff3(String productLineId);

    /**
     * This method returns the parameters version in the eBike-CFF from the passed paramId
     * or the parMinRequiredVersion if no version is available
     *
     * @param paramId       the parameter id to get the version or parMinRequiredVersion from
     * @return the swVersion from the eBike-CFF to the passed params
     */
    String getParameterSwVersionCff3(String paramId);

    /**
     * This method returns the newest parameterVersion in the eBike-CFF to the passed paramId
     * for the given parType
     *
     * @param paramId the parameter id to get the newest parameterVersion from the eBike-CFF
     * @param noItem  default value if no version is available @see BoschContainerBas100VariantInfo#NO_ITEM
     * @return the newest version in the eBike-CFF to the passed params or "-"
     */
    String getParameterSwVersionCff3(String paramId, String noItem);

    /**
     * This method returns the min parameter version in the eBike-CFF (for the passed paramId).
     *
     * @param mapId  mapId (normally the parameterId or id is the map without _i18n_XXX)
     *               (without _i18n_XXX e.g. 00000087)
     * @param noItem default value if no version is available @see BoschContainerBas100VariantInfo#NO_ITEM
     * @return the parameter version from the eBike-CFF to the passed params
     */
    String getMinParameterSwVersionCff3(String mapId, String noItem);

    /**
     * returns the product line value for the passed productlineId from the ebike file system
     *
     * @param productLineId product line ID value
     * @return car product line value
     */
    String getProductLineCff3(String productLineId);

    /**
     * Returns the amount of DU parameter replies.
     * @return DU parameter reply amount
     */
    int getDuParameterRepliesCount();

    /**
     * Vci needs to check the following:
     * maxSwVersion > currently installedSwVersion > minSwVersion.
     * <p>
     * If any none modified field, e.g. "-" or no such tag, is selected
     * no constraint is applied.
     *
     * @param hasConstraintSwType      config parameter applying the constraint
     * @param hasConstraintSwComponent       config parameter applying the constraint
     * @param hasConstraintTargetVehicle constraint target vehicle, e.g. MRAD: container contains AL BIKES
     * @return min swVersion
     */
    String getMinRequiredVersionUpdateConstraintCff3(BoschConstants.SwType hasConstraintSwType,
                                                     ComponentType hasConstraintSwComponent,
                                                     String hasConstraintTargetVehicle);

    /**
     * @param hasConstraintSwComponent       config parameter applying the constraint
     * @param hasConstraintTargetVehicle constraint target vehicle, e.g. MRAD: container contains AL BIKES
     * @return the swVersion for given software type and ecu component type
     */
    String getMinRequiredVersionUpdateConstraintCff3(ComponentType hasConstraintSwComponent,
                                                     String hasConstraintTargetVehicle);

    /**
     * Returns true if HOME-SCREEN (e.g. only functional SW Platform 104A
     * has HOME-SCREEN) or SPLASH-SCREEN is present in Module with correct
     * splashScreenFileName - for ModuleComponentType
     * on passed ecu component (e.g. HMI, GBM, etc.)
     *
     * @param componentType    ecu component type e.g. HMI, GBM
     * @param splashScreenName splash screen file name
     * @return true if splash screen is present
     */
    boolean isSplashScreenPresentCff3(ComponentType componentType, String splashScreenName);

    /**
     * This method always returns for DUs (BDU, CC_FBL, SCU) the corresponding eBike-CFF-file-system-value
     * for the soft-defined sw version floating values like &lt;&lt;BDUVersion&gt;&gt;, "PARKED_VERSION" or "idle(softDuUpdate)",
     * or "V_USER_APP" //TODO check - BDU processed differently
     * sw versions without floting values are always returned for all other ecu components (e.g. SCU BATERY)
     * e.g. - has to be used in any case if there is no connection
     *
     * @param swType       software type
     * @param swCompType ecu component
     * @return software version or - on error
     */
    String getSwVersionCff3(BoschConstants.SwType swType, ComponentType swCompType);

    /**
     * Returns the sw version for the passed eBike-CFF-file-system-software-update component
     *
     * @param swCompType swCompType (software type)
     */
    String getSwVersionCff3(ComponentType swCompType);

    /**
     * This method returns the list of all OEM parameters available in the eBike-CFF-file-system
     * from connected system (USB, HMI, etc.)
     * OEM parameters without a required entry in VCI INTERN FLASH
     * WRITE_EBKxy (EBKxy_EcuFlashMap.csv) entry are not listed!
     * The RULES section from the eBike-CFF-file-system is
     * evaluated to add the default values or not.
     * If an OEM 'DEL' is defined in the eBike-CFF-file-system it is not returned
     * If an OEM 'DEL' is required in the eBike-CFF-file-system but no OEM 'DEL'
     * is present in the VCI SW or no OEM 'DEL' is required in the eBike-CFF-file-system
     * and an OEM DEL is available in the VCI SW, then null is returned.
     *
     * @param ecuSwComponent List of OEM parameters (supporting both BUI270 and BUI275 parameters)
     * Returns empty list if there are no OEM parameters for component defined in the component interface.
     */
    List<OemParamDto> getOemParameterCff3(ComponentType ecuSwComponent);

    /**
     * for passed productlineId returns the
     * swVersion for the ModuleComponentType BDU1 as value.
     * Only non floating version value will be used to get/returned by this method.
     */
    String getAnyBduSwFromCff3(ProductLine productLine);

    /**
     * @param moduleComponentType module component
     * @param swType software type
     * @return ebike variant for given ecu software type (e.g. Performance Line, etc.)
     */
    String getHwVariantCff3(String moduleComponentType, BoschConstants.SwType swType);

    /**
     * Try to get the EbikeVariant for the passed softwareType e.g. MCS
     * and ecuSoftwareComponentType e.g. ECU_DISPLAY
     *
     * @param moduleComponentType ecu model (e.g. HMI, BDU1, ecu hardware type, etc.)
     * @param swType software type
     * @return e.g. "Performance Line, etc."
     */
    String getSwVariantCff3(String moduleComponentType, BoschConstants.SwType swType);

    /**
     * Method to load the bas variant info type into cache.
     *
     * @param oldBasVariantInfo String containing BasParameters without  spaces/ tabs.
     */
    void loadBasVariantInfoType(String oldBasVariantInfo);

    /**
     * Returns the software version that is in fact in the HMI on the VM-Panel
     * independent on the availability of a connected HMI, if any modified field,
     * that is used in the HMI informations, is changed,
     * e.g. others, for EC VM-Panel ("EC IntelliAssist" Variant).
     *
     * @param hmiComponent HMI component (get swVersion for this ecu component)
     * @return sw version or - on error
     */
    String getSwVersionConnectedHmiCff3(ComponentType hmiComponent);

    /**
     * @param swCompType    software component type
     * @param systemType    system type
     * @param productLineId product line ID value
     * @return the non-floating SwVersion
     */
    String getSwVersionConnectedDuCff3(
        ComponentType swCompType, Constants.SystemType systemType, String productLineId);

    /**
     * If no connection can be established,
     * the BAT version of the most matching container is returned.
     *
     * @return BATversionNotConnected from configuration
     */
    String getBatSwVersionNotConnected();

    /**
     * Get all current BUI versions from the container
     *
     * @param filename file name of the container
     * @return a map of all BUI versions
     */
    Map<String, String> getAllBuiVersions(String filename);

    /**
     * @return all DU parameter replies of the container
     */
    List<DuParameterReplyType> getDuParameterReplies();


}
