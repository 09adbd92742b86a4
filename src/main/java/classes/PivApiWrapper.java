/*
 * Loads the aijnipiv native library when constructed, declares the PIV card operations as native
 * methods, and maps return codes to their constant names. The native methods can only be bound
 * once the constructor has loaded that library, so an instance must be built before any of them is
 * called. pivConnect returns a long, and the other card methods take a long hCard. Every native
 * method is declared to throw PIVAPIException.
 */
package classes;

import interfaces.PIVReturnCodes;

public class PivApiWrapper implements PIVReturnCodes {

    public PivApiWrapper() throws PIVAPIException{
        try { 
            //pushes into native lib version of aiPIV JNI wrapper to load
            System.loadLibrary("aijnipiv"); 
        } 
        catch (Exception | UnsatisfiedLinkError x){
            System.out.println("LoadLibrary(aijnipiv.dll) failed: PivApiWrapper class exception=" + x.toString());
            System.out.println("Try possible others versions in path...");
            String libraryPath = System.getProperty("java.library.path"); 
            
            //Split library paths defined in java.library.path property var
            String[] libPaths = libraryPath.split("[;]+");               
            boolean loaded = false; 
            //if not found lib as rawname try to load from paths
            for(int j = 0 ; j < libPaths.length ; ++j){ 
                try { 
		    // System.load needs a full file path, so the DLL file name is appended to each
		    // directory with a backslash separator.
		    System.load(libPaths[j] + "\\aijnipiv.dll"); 
		    loaded = true; 
		    System.out.println("Use: " + libPaths[j] + "\\aijnipiv.dll"); 
        // Stops at the first directory whose copy loads, so no later copy is attempted.
        break; 
                } 
                catch(Throwable ex) { 
                    continue; 
                } 
            }
            // Construction fails only after every directory has failed. PIV_UNABLE_TO_LOAD_WRAPPER
            // lets callers tell a load failure apart from card error codes.
            if (!loaded) {
               throw new PIVAPIException(PIV_UNABLE_TO_LOAD_WRAPPER, "Unable to load native dll.");
            }
        }
    }
    
    // Utils
    public String getStringErrorCode(int errorCode) {
        // Each listed code returns its constant's name. For example, 0x16 returns
        // "PIV_CARD_READER_ERROR", and an unlisted value such as 4 falls to "Unknown error".
        // PIV_INVALID_KEY_OR_KEYALG_COMBINATION shares 0xD with PIV_INVALID_KEYREF_OR_ALGORITHM,
        // and a switch can hold only one case for that value, so 0xD is reported as
        // "PIV_INVALID_KEYREF_OR_ALGORITHM".
        switch(errorCode) {
            case PIV_OK:
                return "PIV_OK";
            case PIV_CONNECTION_DESCRIPTION_MALFORMED:
                return "PIV_CONNECTION_DESCRIPTION_MALFORMED";
            case PIV_CONNECTION_FAILURE:
                return "PIV_CONNECTION_FAILURE";
            case PIV_CONNECTION_LOCKED:
                return "PIV_CONNECTION_LOCKED";
            case PIV_INVALID_CARD_HANDLE:
                return "PIV_INVALID_CARD_HANDLE";
            case PIV_CARD_APPLICATION_NOT_FOUND:
                return "PIV_CARD_APPLICATION_NOT_FOUND";
            case PIV_AUTHENTICATOR_MALFORMED:
                return "PIV_AUTHENTICATOR_MALFORMED";
            case PIV_AUTHENTICATION_FAILURE:
                return "PIV_AUTHENTICATION_FAILURE";
            case PIV_INVALID_OID:
                return "PIV_INVALID_OID";
            case PIV_DATA_OBJECT_NOT_FOUND:
                return "PIV_DATA_OBJECT_NOT_FOUND";
            case PIV_SECURITY_CONDITIONS_NOT_SATISFIED:
                return "PIV_SECURITY_CONDITIONS_NOT_SATISFIED";
            case PIV_INVALID_KEYREF_OR_ALGORITHM:
                return "PIV_INVALID_KEYREF_OR_ALGORITHM";
            case PIV_INPUT_BYTES_MALFORMED:
                return "PIV_INPUT_BYTES_MALFORMED";
            case PIV_INSUFFICIENT_CARD_RESOURCE:
                return "PIV_INSUFFICIENT_CARD_RESOURCE";
            case PIV_UNSUPPORTED_CRYPTOGRAPHIC_MECHANISM:
                return "PIV_UNSUPPORTED_CRYPTOGRAPHIC_MECHANISM";
            case PIV_INSUFFICIENT_BUFFER:
                    return "PIV_INSUFFICIENT_BUFFER";     
            case PIV_CARD_READER_ERROR:
                return "PIV_CARD_READER_ERROR"; 
            case PIV_UNABLE_TO_LOAD_WRAPPER:
                return "PIV_UNABLE_TO_LOAD_WRAPPER";
            default:
                return "Unknown error";
        }
    }
    
    // PIV_Connect
    public native long pivConnect(boolean bMutexVal, byte[] pstrConnDescription) throws PIVAPIException; 

    // PIV_Disconnect
    public native void pivDisconnect(long hCard) throws PIVAPIException;

    // PIV_LogIntoCardApplication
    public native void pivLogIntoCardApplication(long hCard, byte[] pbPin) throws PIVAPIException; 

    // PIV_LogoutOfCardApplication
    public native void pivLogoutOfCardApplication(long hCard) throws PIVAPIException; 

    // PIV_SelectCardApplication
    public native byte[] pivSelectCardApplication(long hCard, byte[] pbAid) throws PIVAPIException; 

    // PIV_GetData
    public native byte[] pivGetData (long hCard, String objectId) throws PIVAPIException; 

    // PIV_Crypt
    public native byte[] pivCrypt (long hCard, byte keyReference, byte algorithm, byte[] inputBuffer) throws PIVAPIException; 

    // PIV_PutData
    public native void pivPutData (long hCard, String objectId, byte[] objectData) throws PIVAPIException; 

    // PIV_GenerateKeyPair
    public native byte[] pivGenerateKeyPair (long hCard, byte keyReference, byte algorithm) throws PIVAPIException; 
    
    // PIV_MiddlewareVersion
     public native String pivMiddlewareVersion() throws PIVAPIException;
}
