package com.valsato.ebike.common.configuration;

import com.valsato.dart2.framework.util.Version;

/**
 * Identification of the HMI (display). Nyon HMIs add a frontend software version and the map
 * version they require.
 */
public class HmiIdentification extends EcuIdentification {

    /** First Kiox software with configurable display language and distance unit. */
    private static final Version KIOX_MIN_VERSION_CONFIGURATION_PARAMETERS = new Version(new Integer[] { 1, 2, 0, 0 });

    private ComplexResponse frontendSwVersion = NOT_READ;
    private ComplexResponse mapVersionRequired = NOT_READ;

    @Override
    public void clear() {
        super.clear();
        frontendSwVersion = NOT_READ;
        mapVersionRequired = NOT_READ;
    }

    /** A Kiox (BUI33x) whose software reaches the version with the configuration parameters. */
    public boolean isNewGenerationKiox() {
        if (!getComponentType().isBUI33x()) {
            return false;
        }
        try {
            return getSwVersionResponse().getVersion().compareTo(KIOX_MIN_VERSION_CONFIGURATION_PARAMETERS) >= 0;
        } catch (ComplexResponse.DataAccessException | RuntimeException ex) {
            // an unreadable version counts as first generation
            return false;
        }
    }

    public boolean isDisplayLanguageConfigurable() {
        ComponentType type = getComponentType();
        return type.isBUI33x() ? isNewGenerationKiox() : type.isBUI25x() || type.isBUI35x();
    }

    public boolean isDistanceUnitConfigurable() {
        ComponentType type = getComponentType();
        return type.isBUI33x() ? isNewGenerationKiox() : type.isBUI21x() || type.isBUI25x() || type.isBUI35x();
    }

    public String getFrontendSwVersion() {
        return text(frontendSwVersion);
    }

    public ComplexResponse getFrontendSwVersionResponse() {
        return frontendSwVersion;
    }

    public void setFrontendSwVersion(ComplexResponse frontendSwVersion) {
        this.frontendSwVersion = frontendSwVersion;
    }

    public String getMapVersionRequired() {
        return text(mapVersionRequired);
    }

    public ComplexResponse getMapVersionRequiredResponse() {
        return mapVersionRequired;
    }

    public void setMapVersionRequired(ComplexResponse mapVersionRequired) {
        this.mapVersionRequired = mapVersionRequired;
    }
}
