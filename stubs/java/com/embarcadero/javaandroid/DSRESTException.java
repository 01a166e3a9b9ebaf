package com.embarcadero.javaandroid;

/**
 * A failed server call: no connection, a timeout, an HTTP error status (getStatusCode, else -1)
 * or an answer that is not a JSON object.
 */
public class DSRESTException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mStatusCode;

    public DSRESTException(String pMessage, int pStatusCode, Throwable pCause) {
        super(pMessage, pCause);
        mStatusCode = pStatusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
