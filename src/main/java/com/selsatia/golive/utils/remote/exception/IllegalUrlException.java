/*
 * Signals a rejected url, with that url in the message.
 */
package com.selsatia.golive.utils.remote.exception;

public class IllegalUrlException extends RemoteResourcesException {
    public IllegalUrlException(String url) {
        super("Illegal url: " + url);
    }
}
