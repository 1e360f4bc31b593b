package com.valsato.ebike.common.util;

/**
 * Constants shared by the flash container handling.
 */
public final class BoschConstants {

    private BoschConstants() {
    }

    /**
     * Software types of a CFF2 container. The container symbol is the value of the "sw-type"
     * attribute of an executable in the container's meta data.
     */
    public enum SwType {
        SW_TYPE_CFF2_APP("app"),
        SW_TYPE_CFF2_APP_BACKEND("app-backend"),
        SW_TYPE_CFF2_APP_FRONTEND("app-frontend"),
        SW_TYPE_CFF2_APP_PARAM("app-param"),
        SW_TYPE_CFF2_SWIL_DRV("swil-drv");

        private final String containerSymbol;

        SwType(final String containerSymbol) {
            this.containerSymbol = containerSymbol;
        }

        public String getContainerSymbol() {
            return containerSymbol;
        }
    }
}
