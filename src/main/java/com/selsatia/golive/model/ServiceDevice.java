package com.selsatia.golive.model;

/**
 * One device registered on the account, as listed by the server.
 */
public class ServiceDevice {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
