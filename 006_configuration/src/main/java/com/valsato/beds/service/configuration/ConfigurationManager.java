/*
 * Declares the configuration service, which reads and writes a bike's configuration from the bike
 * or a file, keeps single values by ConfigurationKey, loads container files with optional
 * validation, and reports bike and container state. Because it extends the ECU connection-state
 * and BCT operation-state listener interfaces, an implementation also receives those events.
 */
package com.valsato.beds.service.configuration;

import com.valsato.beds.common.order.OrderableListener;
import com.valsato.beds.service.configuration.impl.BikeConfigurationData;
import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.ecuconnectionstate.api.BctEventHandler;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.BikeType;
import com.valsato.ebike.common.configuration.ProductLine;

import java.io.File;

public interface ConfigurationManager extends EcuConnectionStateHandler.EcuConnectionStateChangeListener,
                                              BctEventHandler.BctOperationStateListener {

    BikeIdentification getBikeIdentification();

    ContainerConfiguration getContainerConfiguration();

    /* Read/write to bike and to file ------------------------------------------------ */

    void readConfigurationFromBike();

    /**
     * Takes the user level and a customer-access flag alongside the data and reports the outcome
     * as a boolean, unlike the void read and file-write methods.
     */
    boolean writeConfigurationToBike(BikeConfigurationData bikeConfigurationData, UserLevel actualUserLevel,
                                     boolean customerAccess);

    void readConfigurationFromFile(File file);

    void writeConfigurationToFile(File file);

    String getConfigurationFileName();

    boolean isConfigurationFileChanged();

    void clearConfiguration();

    /* Set/get configuration values --------------------------------------------------- */

    void setConfigurationValue(ConfigurationKey configurationKey, Object value);

    /**
     * Values are set as any Object but read back as String.
     */
    String getConfigurationValue(ConfigurationKey configurationKey);

    String getConfigurationFileValue(ConfigurationKey configurationKey);

    /* ------------------------------------------------------------------------------- */

    void updateConfigurationFromFile();

    /* Container ---------------------------------------------------------------------- */

    void loadContainer(File containerFile, boolean validate);

    void clearContainer();

    /* Read-only accessors ------------------------------------------------------------ */

    boolean isBikeConnected();

    boolean isContainerLoaded();

    boolean isContainerCompatibleWithBike();

    /* Setters ------------------------------------------------------------------------ */

    void setBuiResetEnabled(boolean isBuiResetEnabled);

    void setProductLine(ProductLine productLine);

    void setBikeType(BikeType bikeType);

    void setBikeModel(String model);

    void setAbsParId(String absParId);

    /* Misc functions ----------------------------------------------------------------- */

    boolean isContainerConfiguredToBike();

    /**
     * Accepts any OrderableListener, the common supertype of the bike, container and hardware
     * change listener interfaces.
     */
    void addListener(OrderableListener orderableListener);

    void removeListener(OrderableListener orderableListener);

    /**
     * Returns the same BikeConfigurationData type that writeConfigurationToBike accepts.
     */
    BikeConfigurationData createBikeConfigurationSnapshot();
}
