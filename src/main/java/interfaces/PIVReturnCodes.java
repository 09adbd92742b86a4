/*
 * Defines the integer return codes for PIV operations. PIV_OK is 0 and each other code names a
 * failure. PivApiWrapper uses PIV_UNABLE_TO_LOAD_WRAPPER when its native library cannot be loaded.
 */
package interfaces;

public interface PIVReturnCodes {
    // Core
    public static final int PIV_OK = 0;
    public static final int PIV_CONNECTION_DESCRIPTION_MALFORMED = 0x1;
    public static final int PIV_CONNECTION_FAILURE = 0x2;
    public static final int PIV_CONNECTION_LOCKED = 0x3;
    public static final int PIV_INVALID_CARD_HANDLE  = 0x5;
    public static final int PIV_CARD_APPLICATION_NOT_FOUND = 0x6;
    public static final int PIV_AUTHENTICATOR_MALFORMED = 0x7;
    public static final int PIV_AUTHENTICATION_FAILURE = 0x8;
    public static final int PIV_INVALID_OID = 0x9;
    public static final int PIV_DATA_OBJECT_NOT_FOUND = 0xA;
    public static final int PIV_SECURITY_CONDITIONS_NOT_SATISFIED = 0xB;
    public static final int PIV_INVALID_KEYREF_OR_ALGORITHM = 0xD;
    /**
     * Has the same value as PIV_INVALID_KEYREF_OR_ALGORITHM, so the code alone cannot tell these
     * two names apart.
     */
    public static final int PIV_INVALID_KEY_OR_KEYALG_COMBINATION = 0xD;
    public static final int PIV_INPUT_BYTES_MALFORMED = 0xF;
    public static final int PIV_INSUFFICIENT_CARD_RESOURCE = 0x10;
    public static final int PIV_UNSUPPORTED_CRYPTOGRAPHIC_MECHANISM = 0x13;
    public static final int PIV_CARD_READER_ERROR = 0x16;
    /**
     * The values are not listed in ascending order, since 0x14 comes after 0x16. A new code should
     * be checked against the whole list for clashes.
     */
    public static final int PIV_INSUFFICIENT_BUFFER = 0x14;
    
    // Wrapper
    public static final int PIV_UNABLE_TO_LOAD_WRAPPER = 0x20; 
}
