package com.selsatia.golive.data.service;

/**
 * Base of the backend's answers: an answer carries an error text when the request failed.
 */
public class Answer {
    private String error;

    public String getError() {
        return error;
    }

    public boolean hasError() {
        return error != null && !error.isEmpty();
    }
}
