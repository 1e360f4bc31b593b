package com.valsato.ebike.common.util;

import com.valsato.ebike.common.configuration.Constants;

/**
 * Maps the USB device of a connected HMI to its ECU type and mode. The device constants are named
 * TYPE_MODE (e.g. BUI330_FBL); a device without such a name gives NONE.
 */
public final class ConfigurationHelper {

    private ConfigurationHelper() {
    }

    public static Constants.EcuType getEcuTypeFromDevice(final Constants.HidDevice device) {
        try {
            return Constants.EcuType.valueOf(namePart(device, true));
        } catch (IllegalArgumentException | NullPointerException ex) {
            return Constants.EcuType.NONE;
        }
    }

    public static Constants.EcuMode getEcuModeFromDevice(final Constants.HidDevice device) {
        try {
            return Constants.EcuMode.valueOf(namePart(device, false));
        } catch (IllegalArgumentException | NullPointerException ex) {
            return Constants.EcuMode.NONE;
        }
    }

    private static String namePart(final Constants.HidDevice device, final boolean type) {
        final String name = device.name();
        final int split = name.lastIndexOf('_');
        if (split < 0) {
            return name;
        }
        return type ? name.substring(0, split) : name.substring(split + 1);
    }
}
