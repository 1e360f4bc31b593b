package com.valsato.ebike.common.configuration;

/**
 * Negative answers of an ECU. The constants with a code are the UDS negative response codes
 * (ISO 14229), the last byte of a "7F SID NRC" reply. TIMEOUT (no answer), PARAMETER_OUT_OF_RANGE
 * (an answer that cannot be parsed) and UNSPECIFIED (anything else) are raised by the program
 * itself and carry no code.
 */
public enum NegativeResponse {

    GENERAL(0x10),
    SERVICE_NOT_SUPPORTED(0x11),
    SUB_FUNCTION_NOT_SUPPORTED(0x12),
    INCORRECT_MESSAGE_LENGTH(0x13),
    BUSY_REPEAT_REQUEST(0x21),
    CONDITIONS_NOT_CORRECT(0x22),
    REQUEST_SEQUENCE_ERROR(0x24),
    REQUEST_OUT_OF_RANGE(0x31),
    SECURITY_ACCES_DENIED(0x33),
    INVALID_KEY(0x35),
    EXCEEDED_NUMBER_OF_ATTEMPTS(0x36),
    REQUIRED_TIME_DELAY_NOT_EXPIRED(0x37),
    GENERAL_PROGRAMMING_FAILURE(0x72),
    RESPONSE_PENDING(0x78),
    SUB_FUNCTION_NOT_SUPPORTED_IN_ACTIVE_SESSION(0x7E),
    SERVICE_NOT_SUPPORTED_IN_ACTIVE_SESSION(0x7F),
    PARAMETER_OUT_OF_RANGE(null),
    TIMEOUT(null),
    UNSPECIFIED(null);

    /** The message bundle holds one text for all negative answers. */
    private static final String ERROR_TEXT_KEY = "EBikeServiceTab.NEGATIVE_RESPONSE";

    private final Integer code;

    NegativeResponse(Integer code) {
        this.code = code;
    }

    /**
     * The UDS code as hex text, for example "0x31"; the program's own constants give their name.
     */
    public String getErrorCode() {
        return code != null ? String.format("0x%02X", code) : name();
    }

    public String getErrorTextKey() {
        return ERROR_TEXT_KEY;
    }

    /**
     * A code that is no known UDS code gives UNSPECIFIED.
     */
    public static NegativeResponse getNegativeResponseByErrorCode(byte errorCode) {
        int unsignedCode = errorCode & 0xFF;
        for (NegativeResponse negativeResponse : values()) {
            if (negativeResponse.code != null && negativeResponse.code == unsignedCode) {
                return negativeResponse;
            }
        }
        return UNSPECIFIED;
    }
}
