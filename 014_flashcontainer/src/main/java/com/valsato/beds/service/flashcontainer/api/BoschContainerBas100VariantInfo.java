package com.valsato.beds.service.flashcontainer.api;

import com.valsato.beds.service.flashcontainer.bas100.generated.BasParameterReplyType;
import com.valsato.beds.service.flashcontainer.bas100.generated.BasVariantInfoType;
import com.valsato.dart2.framework.util.Version;

import java.util.List;

/**
 * Read access to the parsed bas-variant-info document, looked up by PAR100 id. BoschContainerGen2
 * and BoschContainerGen3 both extend this interface, so any change here must be made in the
 * implementations of both container generations.
 */
public interface BoschContainerBas100VariantInfo {

    /**
     * Placeholder for a missing value, which callers compare against instead of null.
     * BoschContainerGen3 takes it as the noItem default for its parameter version lookups. As an
     * interface field it is implicitly public static final.
     */
    String NO_ITEM = "-";

    /**
     * Sets a new bas variant info type
     * @param basVariantInfoType new bas variant info type to use
     */
    void setBasVariantInfoType(BasVariantInfoType basVariantInfoType);

    /**
     * remove all expired parameter replies
     * e.g. bas parameter reply which are not required anymore
     * because the option is not available in eBIKE
     */
    void clearPreviousBasVariantInfo();

    /**
     * @return true, if PAR100 data is available
     */
    boolean isBas100DataForParIdAvailable();

    /**
     * @param id bas100 id
     * @return true, if PAR100 data is available for passed this id
     */
    boolean isBas100IdAvailable(String id);

    /**
     * @param id bas100 id
     * @return true, if PAR100 data is available for passed this id
     */
    boolean isBas100IdAvailable(int id);

    /**
     * @return max regulated wheel size for passed this PAR100 id
     */
    int getMaxWheelSizeForId(String id);

    /**
     * @return min regulated wheel size for passed this PAR100 id
     */
    int getMinWheelSizeForId(String id);

    /**
     * @return version of bas variant info
     */
    Version getVersionForId(String id);

    /**
     * @return the name of the variant for passed this PAR100 id
     */
    String getVariantForId(String id);

    /**
     * @return name of the standard parameter for passed this PAR100 id
     */
    String getStandardNameForId(String id);

    /**
     * @return name of the i18n parameter for passed this PAR100 id
     */
    String getI18nNameForId(String id);

    /**
     * @param id bas100 id
     * @return BasParameterReplyType, which includes the bas details for this id.
     * If a right version is available (compared to InitDU reply) or it fits the HW Version
     * if available. And the passed id bas id (parId)
     * might be {@code - null} return null.
     */
    BasParameterReplyType getBasParameterReplyTypeForId(String id);

    /**
     * @return a list of all bas100 parameter replies
     */
    List<BasParameterReplyType> getAllBasParameterReplies();

    /**
     * @param idList bas100 id list to compare
     * @return BasParameterReplyType, which includes the bas details for this idList.
     * If a right version is available (compared to InitDU reply) or it fits the HW Version
     * if available. And the BAS ID (parId) matches any in the passed list,
     * might be {@code - null} return null.
     */
    BasParameterReplyType getBasParameterReplyTypeForIdList(String idList);
}
