/*
 * Signals an empty remote value; the message prefixes "Empty value: ".
 */
package com.selsatia.golive.utils.remote.exception;

public class EmptyValueException extends RemoteResourcesException {
    public EmptyValueException(String value) {
        super("Empty value: " + value);
    }
}
