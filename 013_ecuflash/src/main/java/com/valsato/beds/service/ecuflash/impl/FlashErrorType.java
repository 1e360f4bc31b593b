/*
 * Lists the reasons a flash run can fail, with each constant holding a fixed readable message
 * passed to the private constructor. The message is read through getDescription, while toString
 * still gives the constant name, so FlashResultLogger writes both into one abort line.
 */
package com.valsato.beds.service.ecuflash.impl;

/**
 * An error type in case of a failed flash.
 *
 */
public enum FlashErrorType {
    ERROR_PROGRAMMING("Programming failed"),
    PRE_CHECK_ERROR_DOWNGRADE("Pre-flash condition failed: Downgrade detected"),
    PRE_CHECK_ERROR_CFF("Pre-flash condition failed: Failed to read container data"),
    /**
     * The two literals are joined at compile time, so the stored message is one sentence.
     */
    PRE_CHECK_ERROR_PRODUCT_LINE("Pre-flash condition failed: product line of container does not match "
        + "the product line of the eBike"),
    PRE_CHECK_PROGRAMMING_PRECONDITIONS("Pre-flash condition failed: Programming preconditions not fullfilled"),
    PRE_CHECK_ERROR_READ_IDENTIFICATION("Pre-flash condition failed: Error reading identification data from "
        + "drive unit"),
    SECURITY_ACCESS_FAILED("The security access failed"),
    NYON_TIMEOUT("Nyon timeout occured"),
    NYON_RESET_SCRIPT_MISSING("Nyon reset script missing"),
    FLASH_DATA_CORRUPT("Error processing flash data. Flash data corrupt"),
    WRITE_APPLICATION_PARAMS_FAILED("Error writing application parameter"),
    START_PROGRAMMING_SESSION_FAILED("Failed to start programming session"),
    ERROR_COPY_FIRMWARE("Error copying firmware file"),
    ERROR_REBOOT_APPLICATION("Error rebooting in application mode"),
    ERROR_REBOOT_BOOTLOADER("Error rebooting in bootloader mode"),
    ERROR_CONNECT_RECOVERY_MODE("Error connecting in recovery mode"),
    START_EXTENDED_SESSION_FAILED("Failed to start extended session"),
    START_MASS_STORAGE_MODE_FAILED("Failed to start mass storage mode"),
    EXIT_MASS_STORAGE_MODE_FAILED("Failed to exit mass storage mode"),
    ERROR_MOUNT_STORAGE_DEVICE("Error mounting mass storage device"),
    ACCESS_DENIED_MASS_STORAGE_DEVICE("Access to mass storage device has been denied"),
    ERROR_FACTORY_RESET("Error erasing and formatting the memory"),
    START_INTERNAL_ROUTINE_FAILED("Failed to start internal routine"),
    POST_CHECK_SOFTWARE_VERSION("Incorrect firmware version after firmware update"),
    TIMEOUT_INTERNAL_ROUTINE("Timeout while waiting for execution of internal routine"),
    INTUVIA_BAUDRATE_CONFIGURATION_FAILED("No connection to BMS could be established after Intuvia flashing");

    /**
     * Final and set only by the constructor, so a constant's message cannot change at run time.
     */
    private final String errorDescription;

    /**
     * Create an enum instance of the error enum.
     * @param description custom string representation of the enum
     */
    private FlashErrorType(String description) {
        // Each constant passes its own literal, so the description is never computed or looked up.
        this.errorDescription = description;
    }

    /**
     * Returns the custom description of this enum type.
     * @return description of the enum type
     */
    public String getDescription() {
        // Gives the readable message rather than the constant name; the abort info log puts the
        // name under Error-Type and this text under Error-Type-Info.
        return errorDescription;
    }
}
