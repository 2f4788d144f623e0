package com.selsatia.golive.data.model;

/**
 * Error body sent by the backend with a failed request.
 */
public class ErrorResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
