/*
 * Signals a rejected colour value, keeping the failure as its cause.
 */
package com.selsatia.golive.utils.remote.exception;

public class IllegalColorException extends RemoteResourcesException {
    public IllegalColorException(Throwable cause) {
        super(cause);
    }
}
