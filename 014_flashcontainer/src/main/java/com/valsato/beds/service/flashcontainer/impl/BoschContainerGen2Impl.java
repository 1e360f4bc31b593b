/*
 * Answers questions about one unpacked update container from its parsed reply model (Cff2_Ebike),
 * plus the reply file path and the directory the container was unpacked to. Most software lookups
 * walk the executable replies in order. They match the software type's container symbol, then a
 * compatibility entry whose hardware type contains the component type's text, and the first hit
 * wins. Parameter and DU parameter lookups filter their own reply lists by type, variant or id.
 * Most lookups dereference ebike, so setContainerData or setEbike must run first, and
 * setCff2Container must run before BAS variant info can be decrypted. Icons and the erase script
 * are read as files under zipPath.
 */
package com.valsato.beds.service.flashcontainer.impl;

import com.valsato.beds.service.flashcontainer.api.BoschContainerBas100VariantInfo;
import com.valsato.beds.service.flashcontainer.api.BoschContainerGen2;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_ComponentCompatibility;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_Data;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_DuParameterReply;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_Ebike;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_ExecutableReply;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_MessageText;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_MessageTextWithTitle;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_OemParameter;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_ParameterReply;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_ReleaseNote;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_ReleaseNotes;
import com.valsato.beds.service.flashcontainer.container.Cff2Container;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.ProductLine;
import com.valsato.ebike.common.util.BoschConstants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CFF GEN2 container implementation only for unzipped containers
 */
public class BoschContainerGen2Impl extends AbstractBoschContainer implements BoschContainerGen2 {

    private static final Logger LOGGER = LoggerFactory.getLogger(BoschContainerGen2Impl.class);

    protected static final String SW_VERSION_HMI_FRONTEND = "sw-version-hmi-frontend";
    protected static final String SW_VERSION_HMI_BACKEND = "sw-version-hmi-backend";
    protected static final String SW_VERSION_HMI_PARAMETER_MAP = "sw-version-hmi-parameter-map";

    /**
     * Used only when loading BAS variant info; while it is null that load logs at debug level and
     * reports failure.
     */
    private Cff2Container cff2Container = null;

    public BoschContainerGen2Impl() {
        super();
    }

    /**
     * Sets only the inherited variant info object; ebike stays null until setEbike or
     * setContainerData is called.
     */
    public BoschContainerGen2Impl(BoschContainerBas100VariantInfo bas100Impl) {
        setBas100Impl(bas100Impl);
    }

    public void setCff2Container(Cff2Container cff2Container) {
        this.cff2Container = cff2Container;
    }

    /**
     * Path of the reply CFF file on disk
     */
    private String replyCffFile;

    /**
     * just link to download dir or user searched container
     */
    private String zipPath;

    /**
     * xml file converted CFF file
     */
    private Cff2_Ebike ebike = null;

    /**
     * Only setContainerData calls this.
     */
    private void setReplyCff(String replyCff) {
        this.replyCffFile = replyCff;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    /**
     * Takes the reply path, zip path and parsed model from one download dataset.
     */
    public BoschContainerGen2Impl(ContainerDownloadDataset data) {
        setContainerData(data);
    }

    /**
     * Declared final so that the constructor's call cannot reach a subclass override before the
     * subclass is set up; each call replaces all three values together.
     */
    public final void setContainerData(ContainerDownloadDataset data) {
        setReplyCff(data.getReplyCffPath());
        setZipPath(data.getZipPathDownloaded());
        setEbike(data.getEbikeDownloaded());
    }

    @Override
    public List<String> getMapIdsCff2() {
        List<String> ids = new ArrayList<>();
        if (this.ebike.getReply().getParameterReply() != null) {
            // equals is called on each reply's own type and variant, so those values must be
            // non-null for every reply scanned.
            ebike.getReply().getParameterReply().stream().filter((cPara) -> (cPara.getParType().equals("bui270-map") && cPara.getParVariant().equals("STANDARD"))).forEachOrdered((cPara) -> {
                ids.add(cPara.getParId());
            });
        }
        return ids;
    }

    public String getReplyCff() {
        return replyCffFile;
    }

    public String getZipPath() {
        return zipPath;
    }

    @Override
    public String getRequiredCff2VciVersion() {
        // Stays null when the model has no reply.
        String vciVersion = null;
        if (ebike.getReply() != null) {
            vciVersion = ebike.getReply().getVciVersion();
        }
        return vciVersion;
    }

    @Override
    public Cff2_Data getFlashDataCff2(final BoschConstants.SwType swType, final ComponentType componentType) {
        // These two component types stand for no real component, so they return null before any
        // search.
        if (componentType == ComponentType.NONE || componentType == ComponentType.COMP_UNSPECIFIED) {
            return null;
        }

        List<Cff2_ComponentCompatibility> cCompatList = null;
        // The first executable reply whose software type equals swType's container symbol and
        // which lists a compatibility entry for the component supplies the data. Later replies
        // that would also match are never seen.
        for (Cff2_ExecutableReply cExec : ebike.getReply().getExecutableReply()) {
            if (cExec.getSwType().compareTo(swType.getContainerSymbol()) == 0) {
                cCompatList = cExec.getComponentCompatibility();
                for (Cff2_ComponentCompatibility cCompat : cCompatList) {
                    // This is a substring test, so a hardware type text that names several
                    // components matches each of them.
                    if (cCompat.getHwType().contains(componentType.toString())) {
                        return cExec.getData();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public Cff2_Data getParameterDataCff2(final String parType, final String parVariant, final String parId) {
        // Returns null when the reply has no parameter replies at all.
        if (this.ebike.getReply().getParameterReply() == null) {
            return null;
        }

        Cff2_Data cData = null;
        for (Cff2_ParameterReply cPara : this.ebike.getReply().getParameterReply()) {
            // Type and variant must match exactly. With a null or empty parId the first such reply
            // wins whatever its id. For example, replies with ids "A" then "B" give A's data for a
            // null parId and B's data for "B".
            if (cPara.getParType().equals(parType) && cPara.getParVariant().equals(parVariant)) {
                if (parId == null || parId.isEmpty()) {
                    cData = cPara.getData();
                    break;
                } else if (cPara.getParId().equals(parId)) {
                    cData = cPara.getData();
                    break;
                }
            }
        }
        return cData;
    }

    @Override
    public boolean isSplashScreenPresentCff2(ComponentType componentType, String parId) {
        String parType;
        // Only the two display types have a splash screen parameter type; any other component
        // answers false without looking at the model.
        switch (componentType) {
            case COMP_BUI270:
                parType = "bui270-splash-screen";
                break;
            case COMP_BUI275:
                parType = "bui275-splash-screen";
                break;
            default:
                return false;
        }
        if (this.ebike.getReply().getParameterReply() != null) {
            // True when some parameter reply has exactly this type and id; variant is not checked
            // and the id comparison is case sensitive.
            return this.ebike.getReply().getParameterReply().stream()
                .anyMatch((cPara) -> cPara.getParType().equals(parType) && cPara.getParId().equals(parId));
        }
        return false;
    }

    @Override
    public Cff2_Data getCff2DuAppParamData(String parId) {
        // Uses the case-insensitive parId lookup over the DU parameter replies.
        Cff2_DuParameterReply duParameterReply = getDuParameterReply(parId);
        if (duParameterReply != null) {
            return duParameterReply.getData();
        }
        return null;
    }

    @Override
    public String getSwVersionCff2(BoschConstants.SwType swType, ComponentType componentType) {
        List<Cff2_ComponentCompatibility> cCompatList = null;
        // This overload checks for a missing model or reply, so callers such as getAllBuiVersions
        // get null on an unloaded container.
        if ((ebike == null) || (ebike.getReply() == null)) {
            return null;
        }
        for (Cff2_ExecutableReply cExec : ebike.getReply().getExecutableReply()) {
            // The component check sits inside the loop. A null, NONE or COMP_UNSPECIFIED component
            // leaves at the first reply with null, and with no executable replies the result is
            // null anyway.
            if (componentType == null || componentType == ComponentType.NONE || componentType == ComponentType.COMP_UNSPECIFIED) {
                break;
            }
            if (cExec.getSwType().compareTo(swType.getContainerSymbol()) == 0) {
                cCompatList = cExec.getComponentCompatibility();
                for (Cff2_ComponentCompatibility cCompat : cCompatList) {
                    // StringUtils.contains treats a null hardware type as no match instead of
                    // throwing.
                    if (StringUtils.contains(cCompat.getHwType(), componentType.toString())) {
                        return cExec.getSwVersion();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getSwVersionCff2(ComponentType componentType) {
        // Uses the plain application software type; display components split into frontend and
        // backend call the two-argument form.
        return getSwVersionCff2(BoschConstants.SwType.SW_TYPE_CFF2_APP, componentType);
    }

    @Override
    public String getMinSwVersionExecutableReplyCff2(BoschConstants.SwType swType, ComponentType componentType) {
        if (componentType == null || componentType == ComponentType.NONE || componentType == ComponentType.COMP_UNSPECIFIED) {
            return null;
        }
        List<Cff2_ComponentCompatibility> cCompatList = null;
        for (Cff2_ExecutableReply cExec : this.ebike.getReply().getExecutableReply()) {
            if (cExec.getSwType().compareTo(swType.getContainerSymbol()) == 0) {
                cCompatList = cExec.getComponentCompatibility();
                for (Cff2_ComponentCompatibility cCompat : cCompatList) {
                    if (cCompat.getHwType().contains(componentType.toString())) {
                        return cExec.getSwMinRequiredVersion();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getMinSwVersionExecutableReplyCff2(ComponentType componentType) {
        return getMinSwVersionExecutableReplyCff2(BoschConstants.SwType.SW_TYPE_CFF2_APP, componentType);
    }

    @Override
    public String getParameterSwVersionCff2(String parType, String parVariant) {
        String vers = null;
        if (this.ebike.getReply().getParameterReply() != null) {
            for (Cff2_ParameterReply cPara : this.ebike.getReply().getParameterReply()) {
                if (cPara.getParType().equals(parType) && cPara.getParVariant().equals(parVariant)) {
                    vers = cPara.getParVersion();
                    break;
                }
            }
        }
        return vers;
    }

    @Override
    public String getMinParameterReplySwVersionCff2(String parType, String parVariant) {
        String vers = null;
        if (this.ebike.getReply().getParameterReply() != null) {
            for (Cff2_ParameterReply cPara : this.ebike.getReply().getParameterReply()) {
                if (cPara.getParType().equals(parType) && cPara.getParVariant().equals(parVariant)) {
                    vers = cPara.getParMinRequiredVersion();
                    break;
                }
            }
        }
        return vers;
    }

    @Override
    public String getSwVariantCff2(ComponentType componentType, BoschConstants.SwType swType) {
        List<Cff2_ComponentCompatibility> cCompatList = null;
        for (Cff2_ExecutableReply cExec : this.ebike.getReply().getExecutableReply()) {
            if (cExec.getSwType().compareTo(swType.getContainerSymbol()) == 0) {
                cCompatList = cExec.getComponentCompatibility();
                for (Cff2_ComponentCompatibility cCompat : cCompatList) {
                    if (cCompat.getHwType().contains(componentType.toString())) {
                        return cExec.getSwVariant();

                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getHwVariantCff2(ComponentType componentType, BoschConstants.SwType swType) {
        List<Cff2_ComponentCompatibility> cCompatList = null;
        if (this.ebike == null) {
            return null;
        }
        for (Cff2_ExecutableReply cExec : this.ebike.getReply().getExecutableReply()) {
            if (cExec.getSwType().compareTo(swType.getContainerSymbol()) == 0) {
                cCompatList = cExec.getComponentCompatibility();
                for (Cff2_ComponentCompatibility cCompat : cCompatList) {
                    if (cCompat.getHwType().contains(componentType.toString())) {
                        return cCompat.getHwVariant();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getProductLineCff2(String parId) {
        final Cff2_DuParameterReply res = getDuParameterReply(parId);
        if (res != null) {
            return res.getParProductLine();
        }
        return null;
    }

    @Override
    public String getBikeTypeCff2(String parId) {
        final Cff2_DuParameterReply res = getDuParameterReply(parId);
        if (res != null) {
            return res.getParBikeType();
        }
        return null;
    }

    @Override
    public List<OemParamDto> getOemParameterCff2(ComponentType componentType) {
        final List<OemParamDto> oemPara = new ArrayList<>();
        List<Cff2_ComponentCompatibility> cCompatList = null;
        for (Cff2_ExecutableReply cExec : this.ebike.getReply().getExecutableReply()) {
            if (cExec.getSwType().compareTo(BoschConstants.SwType.SW_TYPE_CFF2_APP.getContainerSymbol()) != 0
                    && cExec.getSwType().compareTo(BoschConstants.SwType.SW_TYPE_CFF2_APP_BACKEND.getContainerSymbol()) != 0) {
                continue;
            }
            cCompatList = cExec.getComponentCompatibility();
            for (Cff2_ComponentCompatibility cCompat : cCompatList) {
                if (cCompat.getHwType().contains(componentType.toString())) {
                    final List<Cff2_OemParameter> cffOemParameter = cExec.getOemParameter();
                    // A matching reply without an OEM parameter list ends the whole search; what
                    // was gathered so far is returned unsorted.
                    if (cffOemParameter == null) {
                        return oemPara;
                    }
                    cffOemParameter.forEach((para) -> {
                        oemPara.add(new OemParamDto(para));
                    });
                }
            }
        }

        if (!oemPara.isEmpty()) {
            // Sorted by sequence number, ascending; Collections.sort is stable, so entries with
            // equal numbers keep the order in which they were collected.
            Collections.sort(oemPara, Comparator.comparingInt(OemParamDto::getSequenceNr));
        }
        return oemPara;
    }

    @Override
    public List<String> getReleaseNotesCff2(String compTypeEBike, BoschConstants.SwType swTypeEBike, String swVersionEBike, String swVariantEBike) {
        final List<String> releaseNotes = new ArrayList<>();
        for (Cff2_ExecutableReply cExec : this.ebike.getReply().getExecutableReply()) {

            // The null checks run inside the loop. With no executable replies an empty list is
            // returned; otherwise a null type, version or variant yields a list holding just ".".
            if (swTypeEBike == null) {
                releaseNotes.add(".");
                return releaseNotes;
            }

            if (swVersionEBike == null) {
                releaseNotes.add(".");
                return releaseNotes;
            }

            if (swVariantEBike == null) {
                releaseNotes.add(".");
                return releaseNotes;
            }

            // StringUtils.equals is null-safe, so a reply missing its type or variant simply does
            // not match.
            if (StringUtils.equals(cExec.getSwType(), swTypeEBike.getContainerSymbol())
                && StringUtils.equals(cExec.getSwVariant(), swVariantEBike)) {

                try {
                    Version cffVersion = Version.parse(cExec.getSwVersion());
                    Version ecuVersion = Version.parse(swVersionEBike);

                    // Notes are taken only when the container version is equal to or newer than
                    // the version on the ECU; an older container version contributes nothing.
                    if (cffVersion.compareTo(ecuVersion) >= 0) {

                        for (Cff2_ComponentCompatibility cCompat : cExec.getComponentCompatibility()) {
                            // Here the hardware type must equal compTypeEBike exactly, not merely
                            // contain it as in the other lookups.
                            if (cCompat.getHwType().compareTo(compTypeEBike) == 0) {
                                final Cff2_ReleaseNotes cffReleaseNotes = cExec.getReleaseNotes();
                                // A matching reply without release notes ends the method,
                                // returning the notes gathered from earlier replies.
                                if (cffReleaseNotes == null) {
                                    return releaseNotes;
                                }

                                for (Cff2_ReleaseNote reNot : cffReleaseNotes.getReleaseNote()) {
                                    // At most one text per note is added. A note with neither the
                                    // tool language nor English adds nothing.
                                    if (!getReleaseNoteForLang(I18NUtil.getLocale(), reNot.getReleaseNoteText(), releaseNotes)) {
                                        //try English if tool language not available
                                        getReleaseNoteForLang(Locale.ENGLISH, reNot.getReleaseNoteText(), releaseNotes);

                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // A version that cannot be parsed skips only this reply; the loop then goes on
                    // with the next one.
                    LOGGER.error("Failure getting release notes because of version parse error for cff version '{}' or ecu version '{}'.", cExec.getSwVersion(), swVersionEBike, e);
                }

            }
        }
        return releaseNotes;
    }

    @Override
    public boolean isValidBUI270ContainerCff2() {
        List<Cff2_ComponentCompatibility> cCompatList = null;
        int count = 0;
        for (Cff2_ExecutableReply exec : this.ebike.getReply().getExecutableReply()) {
            cCompatList = exec.getComponentCompatibility();
            for (Cff2_ComponentCompatibility cCompat : cCompatList) {
                if (cCompat.getHwType().contains(ComponentType.COMP_BUI270.toString())) {
                    count++;
                }
            }
        }
        return (count <= 2);
    }

    @Override
    public boolean isValidBUI275ContainerCff2() {
        List<Cff2_ComponentCompatibility> cCompatList = null;
        int count = 0;
        for (Cff2_ExecutableReply exec : this.ebike.getReply().getExecutableReply()) {
            cCompatList = exec.getComponentCompatibility();
            for (Cff2_ComponentCompatibility cCompat : cCompatList) {
                if (cCompat.getHwType().contains(ComponentType.COMP_BUI275.toString())) {
                    count++;
                }
            }
        }
        return (count <= 3);
    }

    public Cff2_Ebike getEbike() {
        return ebike;
    }

    public void setEbike(Cff2_Ebike eBike) {
        this.ebike = eBike;
    }

    /**
     * Resets the model and both paths; cff2Container and the inherited state are left as they are.
     */
    public void clear() {
        ebike = null;
        replyCffFile = null;
        zipPath = null;
    }

    @Override
    public String getEbikeManufacturerCff2(String parId) {
        final Cff2_DuParameterReply res = getDuParameterReply(parId);
        if (res != null) {
            return res.getEbikeManufacturer();
        }
        return null;
    }

    @Override
    public String getEbikeModelYearCff2(String parId) {
        final Cff2_DuParameterReply res = getDuParameterReply(parId);
        if (res != null) {
            return res.getEbikeModelYear();
        }
        return null;
    }

    @Override
    public String getEbikeModelCff2(String parId) {
        final Cff2_DuParameterReply res = getDuParameterReply(parId);
        if (res != null) {
            return res.getEbikeModel();
        }
        return null;
    }

    @Override
    public String getParameterSwVersionCff2(String parId) {
        final Cff2_DuParameterReply res = getDuParameterReply(parId);
        if (res != null) {
            return res.getParVersion();
        }
        return null;
    }

    @Override
    public boolean isComponentTypeSupportedByContainer(ComponentType compType) {
        List<Cff2_ComponentCompatibility> cCompatList = null;
        for (Cff2_ExecutableReply cExec : this.ebike.getReply().getExecutableReply()) {
            cCompatList = cExec.getComponentCompatibility();
            for (Cff2_ComponentCompatibility cCompat : cCompatList) {
                if (compType == ComponentType.NONE || compType == ComponentType.COMP_UNSPECIFIED || cCompat.getHwType().contains(compType.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Map<String, String> getAllBuiVersions() {
        // Keys are ComponentType.toString() values. The 33x, 35x and CUI100 versions are put only
        // when not blank; the rest go to the inherited helpers.
        final Map<String, String> map = new HashMap<>();

        final String swVersionBui250 = getSwVersionCff2(ComponentType.COMP_BUI250);
        final String swVersionBui251 = getSwVersionCff2(ComponentType.COMP_BUI251);
        final String swVersionBui255 = getSwVersionCff2(ComponentType.COMP_BUI255);
        // The 27x displays carry separate frontend and backend software, so their versions are
        // read by those types rather than by the application type.
        final String swVersionBui270Front = getSwVersionCff2(BoschConstants.SwType.SW_TYPE_CFF2_APP_FRONTEND, ComponentType.COMP_BUI270);
        final String swVersionBui270Back = getSwVersionCff2(BoschConstants.SwType.SW_TYPE_CFF2_APP_BACKEND, ComponentType.COMP_BUI270);
        final String swVersionBui275Front = getSwVersionCff2(BoschConstants.SwType.SW_TYPE_CFF2_APP_FRONTEND, ComponentType.COMP_BUI275);
        final String swVersionBui275Back = getSwVersionCff2(BoschConstants.SwType.SW_TYPE_CFF2_APP_BACKEND, ComponentType.COMP_BUI275);
        final String swVersionBui210 = getSwVersionCff2(ComponentType.COMP_BUI210);
        final String swVersionBui215 = getSwVersionCff2(ComponentType.COMP_BUI215);
        final String swVersionBui330 = getSwVersionCff2(ComponentType.COMP_BUI330);
        if (StringUtils.isNotBlank(swVersionBui330)) {
            map.put(ComponentType.COMP_BUI330.toString(), swVersionBui330);
        }
        final String swVersionBui350 = getSwVersionCff2(ComponentType.COMP_BUI350);
        if (StringUtils.isNotBlank(swVersionBui350)) {
            map.put(ComponentType.COMP_BUI350.toString(), swVersionBui350);
        }

        final String swVersionCui100 = getSwVersionCff2(ComponentType.COMP_CUI100);
        if (StringUtils.isNotBlank(swVersionCui100)) {
            map.put(ComponentType.COMP_CUI100.toString(), swVersionCui100);
        }

        addBuiVersionsMap(swVersionBui250, map, swVersionBui251, swVersionBui255, swVersionBui210, swVersionBui215);

        addBuiVersions27x(swVersionBui270Back, map, swVersionBui270Front, swVersionBui275Back, swVersionBui275Front);

        return map;
    }

    /**
     * Valid only for non-null data with a non-blank value and a content format of exactly "xml",
     * case sensitive.
     */
    protected boolean isBasVariantInfoFileIsValid(Cff2_Data cff2Data) {
        if (cff2Data == null) {
            return false;
        }
        return StringUtils.isNotBlank(cff2Data.getValue())
            && StringUtils.equals(cff2Data.getContentFormat(), "xml");
    }

    public boolean isNyonResetSupported() {
        // Support is decided only by whether this script file exists directly inside the zip path
        // directory.
        File nyonResetScript = new File(this.zipPath + File.separator + "ucl2_update_erase_all.xml");
        return nyonResetScript.exists() ? true : false;
    }

    @Override
    public boolean isCff2Loaded() {
        // Used as the guard in getAllApplicationParIds.
        return ebike != null && ebike.getReply() != null;
    }

    @Override
    public String getAnyBduSwFromCff2(ProductLine prodLine) {
        for (ComponentType comp : ComponentType.values()) {
            if ((prodLine.isGen4() && comp.isBDU4xx())
                || (prodLine.isGen3() && comp.isBDU3xx())
                || (prodLine.isGen2() && comp.isBDU2xx())
                || (prodLine.isGen1() && comp.isBDU1xx())) {

                final String bduSwVersion = getSwVersionCff2(comp);
                if (StringUtils.isNotBlank(bduSwVersion)) {
                    return bduSwVersion;
                }
            }
        }
        return null;
    }

    @Override
    public String getSwVersionConnectedDuCff2(ComponentType du, Constants.SystemType sysType, String parId) {
        // With no DU (NONE) the version comes from the product line named in the DU parameter
        // reply, and sysType is not consulted. Only VICTOR and CLASSIC_PLUS read the DU's own
        // version; any other system type gives null.
        if (du == ComponentType.NONE) {
            return getDuSwVersionNotConnected(parId);
        } else if (sysType == Constants.SystemType.VICTOR || sysType == Constants.SystemType.CLASSIC_PLUS) {
            return this.getSwVersionCff2(du);
        }
        return null;
    }

    @Override
    public String getSwVersionConnectedHmiCff2(ComponentType hmiComponentType) {
        // 27x displays report their frontend version; every other HMI reports its application
        // version.
        if (hmiComponentType.isBUI27x()) {
            return this.getSwVersionCff2(BoschConstants.SwType.SW_TYPE_CFF2_APP_FRONTEND, hmiComponentType);
        } else {
            return this.getSwVersionCff2(hmiComponentType);
        }
    }

    @Override
    public String getBatSwVersionNotConnected() {
        final String gen2Ver = getSwVersionCff2(ComponentType.COMP_BBP200);
        if (StringUtils.isEmpty(gen2Ver)) {
            final String gen3Ver = getSwVersionCff2(ComponentType.COMP_BBP250);
            if (StringUtils.isEmpty(gen3Ver)) {
                return getSwVersionCff2(ComponentType.COMP_BBP100);
            }
            return gen3Ver;
        }
        return gen2Ver;
    }

    private String getDuSwVersionNotConnected(String parId) {
        // A blank or missing product line gives null; otherwise the product line is rebuilt from
        // its ODX name and any matching BDU version is returned.
        if (StringUtils.isNotBlank(this.getProductLineCff2(parId))) {
            final ProductLine prodLine = ProductLine.fromOdxName(this.getProductLineCff2(parId));
            return this.getAnyBduSwFromCff2(prodLine);
        }
        return null;
    }

    @Override
    public ArrayList<String> getAllApplicationVariantsWithBaseId(String baseId) {
        Predicate<Cff2_DuParameterReply> duParReplyFilter = (Cff2_DuParameterReply duParReply)
            -> StringUtils.endsWithIgnoreCase(duParReply.getParId(), baseId);
        return getAllApplicationParIds(getDuParameterReplies(duParReplyFilter));
    }

    @Override
    public ArrayList<String> getAllApplicationParIds() {
        // Returns a fresh empty list while nothing is loaded.
        if (isCff2Loaded()) {
            return getAllApplicationParIds(this.ebike.getReply().getDuParameterReply());
        }
        return new ArrayList<String>();
    }

    private Cff2_DuParameterReply getDuParameterReply(String parId) {
        // Null-safe and ignores case; the first matching DU parameter reply wins.
        Predicate<Cff2_DuParameterReply> duParReplyFilter = (Cff2_DuParameterReply duParReply)
            -> StringUtils.equalsIgnoreCase(parId, duParReply.getParId());
        return getDuParameterReply(duParReplyFilter);
    }

    private ArrayList<String> getAllApplicationParIds(List<Cff2_DuParameterReply> duParReplies) {
        ArrayList<String> allParIds = duParReplies.stream()
            .map(duParam -> duParam.getParId())
            .collect(Collectors.toCollection(ArrayList::new));
        return allParIds;
    }

    /**
     * Finds the DU parameter reply, then its first description in the selected GUI language,
     * falling back to English. Each miss is logged as a warning, and null is returned when neither
     * language exists.
     */
    private Cff2_MessageTextWithTitle getDescriptionOf(String parId) {
        Predicate<Cff2_DuParameterReply> duParReplyFilter = (Cff2_DuParameterReply duParReply)
            -> StringUtils.equalsIgnoreCase(parId, duParReply.getParId());
        Predicate<Cff2_MessageTextWithTitle> descriptionFilter = (Cff2_MessageTextWithTitle descr)
            -> I18NUtil.isSelectedGuiLanguage(descr.getLanguage());
        Predicate<Cff2_MessageTextWithTitle> descriptionFilterFallbackLanguage = (Cff2_MessageTextWithTitle descr)
            -> I18NUtil.isLanguageCodeEqualLocale(descr.getLanguage(), Locale.ENGLISH);

        Cff2_DuParameterReply duParRes = getDuParameterReply(duParReplyFilter);

        if (duParRes != null) {
            Cff2_MessageTextWithTitle result = getDescription(duParRes, descriptionFilter);
            if (result != null) {
                return result;
            } else {
                LOGGER.warn("Could not find Element Cff2_MessageTextWithTitle for Tool language {}, trying search for English ... ", I18NUtil.getLocale().getDisplayLanguage());
                Cff2_MessageTextWithTitle resultFallback = getDescription(duParRes, descriptionFilterFallbackLanguage);
                return resultFallback;
            }
        }
        LOGGER.warn("Could not find du parameter reply for par-id {} ", parId);
        return null;
    }

    @Override
    public String getTitleForParId(String parId) {
        Cff2_MessageTextWithTitle result = getDescriptionOf(parId);
        return (result != null) ? result.getTitle() : null;
    }

    private Cff2_MessageTextWithTitle getDescription(Cff2_DuParameterReply target, Predicate<Cff2_MessageTextWithTitle> filter) throws NoSuchElementException {
        // Returns the first description the filter accepts, or null when none does.
        Optional<Cff2_MessageTextWithTitle> res = target.getDescription().stream().filter(filter).findFirst();
        if (res.isPresent()) {
            return res.get();
        }
        return null;
    }

    private Cff2_DuParameterReply getDuParameterReply(Predicate<Cff2_DuParameterReply> filter) {
        // First match in the order the model lists the DU parameter replies.
        Optional<Cff2_DuParameterReply> res = this.ebike.getReply().getDuParameterReply().stream().filter(filter).findFirst();
        if (res.isPresent()) {
            return res.get();
        }
        return null;
    }

    private ArrayList<Cff2_DuParameterReply> getDuParameterReplies(Predicate<Cff2_DuParameterReply> filter) {
        // Collects every match, in model order, into a new list.
        return this.ebike.getReply().getDuParameterReply().stream().filter(filter).collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public String getDescriptionforParId(String parId) {
        Cff2_MessageTextWithTitle result = getDescriptionOf(parId);
        return (result != null) ? result.getValue() : null;
    }

    @Override
    public BufferedImage getIconForParId(String parId) {
        Cff2_MessageTextWithTitle result = getDescriptionOf(parId);
        if (result != null) {
            return readImage(result.getIcon());
        }
        return null;
    }

    private BufferedImage readImage(String path) {
        BufferedImage img = null;
        try {
            // ImageIO.read also returns null when no installed reader recognises the file.
            img = ImageIO.read(new File(getZipPath() + File.separator + path));
        } catch (IOException e) {
            // A read failure is logged and null is returned, so callers only need to handle null.
            LOGGER.error("Error reading icon from " + path, e);
        }
        return img;
    }

    @Override
    public String getBaseIdForParId(String parId) {
        // Drops the first character: "A123" gives "123". StringUtils.substring returns null for
        // null and "" for a one-character id.
        return StringUtils.substring(parId, 1);
    }

    @Override
    public String getApplicationVariantIdForParId(String parId) {
        // Keeps only the first character: "A123" gives "A".
        return StringUtils.substring(parId, 0, 1);
    }

    @Override
    public boolean isApplicationInContainer(String parId) {
        Predicate<Cff2_DuParameterReply> duParReplyFilter = (Cff2_DuParameterReply duParReply)
            -> StringUtils.equalsIgnoreCase(parId, duParReply.getParId());
        try {
            // True when some DU parameter reply has this parId, ignoring case.
            return getDuParameterReply(duParReplyFilter) != null;
        } catch (NoSuchElementException e) {
            return false;
        }
    }

    @Override
    public List<Cff2_DuParameterReply> getDuParameterReplies() {
        // While no model is set, a new empty list is returned in place of the model's list.
        return ebike != null ? this.ebike.getReply().getDuParameterReply() : new ArrayList<Cff2_DuParameterReply>();
    }

    @Override
    public void loadBasVariantInfoType(String parId) {
        // The earlier variant info is cleared first, so a blank parId or a failed load leaves none
        // behind.
        clearPreviousBasVariantInfo();
        if (StringUtils.isNotBlank(parId)) {
            // The data comes from the parameter reply of type "bas-variant-info" and variant
            // "BAS_STANDARD_VARIANT_INFO" with this id; validation short-circuits, so invalid data
            // is never decrypted.
            Cff2_Data data = getParameterDataCff2("bas-variant-info", "BAS_STANDARD_VARIANT_INFO", parId);
            if (!isBasVariantInfoFileIsValid(data) || !decryptLoadBasVariantInfoFromCff2(data)) {
                LOGGER.error("Error reading BasVariantInfo from Cff2");
            }
        }
    }

    private boolean decryptLoadBasVariantInfoFromCff2(Cff2_Data data) {
        if (null != cff2Container) {
            try {
                // The value, key/IV, CRC32 and signature salt and value go to the container, and
                // the decoded object is stored with setBasVariantInfoType.
                setBasVariantInfoType(cff2Container.getBas100VariantInfoObject(data.getValue(), data.getKeyIv(), data.getCrc32(),
                    data.getSignatureSalt(), data.getSignatureValue()));
                return true;
            } catch (IOException | JAXBException ex) {
                LOGGER.error("ERROR reading {} in cff2 container", data.getValue(), ex);
                return false;
            }
        } else {
            LOGGER.debug("CFF2 container not available, could not load Bas100VariantInfoObject");
            return false;
        }
    }

    /**
     * Appends the first text whose language matches the locale, with a newline added, and reports
     * whether one was found; at most one text is added per call.
     */
    private boolean getReleaseNoteForLang(Locale locale, List<Cff2_MessageText> cffRelNotesTexte, List<String> releaseNotes) {
        for (Cff2_MessageText reText : cffRelNotesTexte) {
            if (I18NUtil.isLanguageCodeEqualLocale(reText.getLanguage(), locale)) {
                final String text = reText.getValue() + "\n";
                releaseNotes.add(text);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isClassicContainer() {
        Predicate<Cff2_DuParameterReply> classicPlusFilter = (Cff2_DuParameterReply duParReply)
            -> StringUtils.equalsIgnoreCase(ProductLine.CLASSIC_PLUS.getOdxName(), duParReply.getParProductLine());
        Cff2_DuParameterReply duParRes = getDuParameterReply(classicPlusFilter);
        return duParRes != null;
    }

}
