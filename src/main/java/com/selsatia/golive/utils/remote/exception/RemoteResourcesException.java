package com.selsatia.golive.utils.remote.exception;

/**
 * A value of the remote resources bundle failed validation.
 */
public class RemoteResourcesException extends Exception {
    public RemoteResourcesException(String message) {
        super(message);
    }

    public RemoteResourcesException(Throwable cause) {
        super(cause);
    }
}
