/*
 * Holds a numeric PIV return code alongside an optional message; the code stays 0 unless a
 * constructor sets it.
 */
package classes;

public class PIVAPIException extends Exception { 
    protected int m_errorCode = 0; 
     
    public PIVAPIException(int error) { 
        super(); 
        m_errorCode = error; 
    } 
 
    public PIVAPIException(int error, String message) { 
        super(message); 
        m_errorCode = error; 
    } 
 
    public int getErrorCode(){ 
        return m_errorCode; 
    } 
}
