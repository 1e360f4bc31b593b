package com.valsato.ebike.common.configuration;

/**
 * Constants of the e-bike domain shared by all parts.
 */
public final class Constants {

    /** Text shown for a value the bike does not provide. */
    public static final String DISPLAY_VALUE_NOT_AVAILABLE = "n/a";

    private Constants() {
        // constants only
    }

    /**
     * The ECUs the program talks to, as the connection state handling detects them.
     */
    public enum EcuType {
        NONE(""),
        BUI21X("Intuvia"),
        BUI25X("Purion"),
        BUI270("Nyon"),
        BUI275("Nyon"),
        BUI330("Kiox"),
        BUI350("Nyon"),
        COBI("COBI"),
        CLASSIC_DU("Drive Unit"),
        VICTOR_DU("Drive Unit"),
        CLASSIC_PP("PowerPack"),
        VICTOR_PP1("PowerPack"),
        VICTOR_PP2("PowerPack"),
        BAS100("ABS"),
        BCS250("BCS"),
        BCT("Capacity Tester"),
        ESHIFT("eShift");

        private final String productName;

        EcuType(String productName) {
            this.productName = productName;
        }

        public String getProductName() {
            return productName;
        }

        public boolean isDriveUnit() {
            return this == CLASSIC_DU || this == VICTOR_DU;
        }

        /** The battery that fills the first battery slot (BMS1). */
        public boolean isBattery1() {
            return this == CLASSIC_PP || this == VICTOR_PP1;
        }

        public boolean isVictorBattery() {
            return this == VICTOR_PP1 || this == VICTOR_PP2;
        }

        /**
         * The ECU the tester is plugged into (the HMI of a bike or the BCT); all other ECUs are
         * reached through it.
         */
        public boolean isGatewayEcu() {
            switch (this) {
                case BUI21X:
                case BUI25X:
                case BUI270:
                case BUI275:
                case BUI330:
                case BUI350:
                case COBI:
                case BCT:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * The software an ECU runs: application, boot loader (FBL), programming session, or the mass
     * storage mode of the HMIs that take files.
     */
    public enum EcuMode {
        NONE, APP, FBL, PROGRAMMING, MASS_STORAGE
    }

    /**
     * Generation of the bike system: Classic+ (first generation) or the later Victor systems.
     */
    public enum SystemType {
        NONE, CLASSIC_PLUS, VICTOR;

        public boolean isClassicPlus() {
            return this == CLASSIC_PLUS;
        }
    }

    /**
     * Access levels of the ECUs' security access.
     */
    public enum AccessLevel {
        LEVEL_0, LEVEL_4, LEVEL_6, IBD, OEM, BOSCH
    }

    /**
     * The USB HID devices of the bike's HMIs (application and boot loader), all with the vendor
     * id 0x108C.
     */
    public enum HidDevice {
        NONE((short) 0, (short) 0),
        BCT_APP((short) 0xBC70, HidDevice.VENDOR_ID),
        BUI270_APP((short) 0x2700, HidDevice.VENDOR_ID),
        BUI275_APP((short) 0x2750, HidDevice.VENDOR_ID),
        BUI330_APP((short) 0x3300, HidDevice.VENDOR_ID),
        BUI330_FBL((short) 0x3301, HidDevice.VENDOR_ID),
        BUI350_APP((short) 0x3500, HidDevice.VENDOR_ID),
        BUI350_FBL((short) 0x3501, HidDevice.VENDOR_ID);

        private static final short VENDOR_ID = 0x108C;

        private final short pid;
        private final short vid;

        HidDevice(short pid, short vid) {
            this.pid = pid;
            this.vid = vid;
        }

        public short getPid() {
            return pid;
        }

        public short getVid() {
            return vid;
        }

        /**
         * The device with that product id, or null if no HMI has it.
         */
        public static HidDevice fromPid(short pid) {
            for (HidDevice device : values()) {
                if (device != NONE && device.pid == pid) {
                    return device;
                }
            }
            return null;
        }
    }
}
