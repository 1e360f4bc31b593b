package com.valsato.beds.service.ecuflash.api;

import com.valsato.beds.service.ecuflash.impl.FlashResult;
import com.valsato.beds.service.flashcontainer.impl.OemParamDto;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.common.configuration.ComponentType;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class flashes the ECUs of the bike system with the loaded flash container and writes OEM parameters.
 * </p>
 */
public interface SystemFlashProcedure {

    /**
     * Flashes firmware to ECUs. If {@code forceFlash} is set, the firmware is flashed even if it is already up to
     * date.
     *
     * @param forceFlash
     * @return {@link FlashResult}
     */
    FlashResult flashFirmwareToEcus(boolean forceFlash);

    /**
     * Reads OEM parameters from Flash Container.
     *
     * @return {@link Map}
     */
    Map<ComponentType, List<OemParamDto>> getOemParameterFromLoadedContainer();

    /**
     * Writes OEM specific parameters to the given component.
     *
     * @param internalName
     *            internal name of oem component as string
     * @param component
     *            component name
     * @return List of warnings
     * @throws com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException
     *             configuraton not found exception
     */
    List<String> writeOemParameters(String internalName, ComponentType component) throws ConfigurationNotFoundException;

    /**
     * Returns the number of OEM parameters.
     *
     * @param component
     *            name
     * @return integer
     */
    int getNumberOfOemParameters(ComponentType component);

    /**
     * Flashes maps to Nyon.
     *
     * @param maps
     *            maps to flash to Nyon
     * @return {@link FlashResult}
     */
    FlashResult flashMapsToNyon(Map<String, String> maps);

    /**
     * Add a new {@link FlashProgressEventListener} to the system flash procedure object.
     * 
     * @param listener
     */
    void addFlashProgressEventListener(FlashProgressEventListener listener);

    /**
     * Removes a {@link FlashProgressEventListener} from the system flash procedure object.
     * 
     * @param listener
     */
    void removeFlashProgressEventListener(FlashProgressEventListener listener);
}
