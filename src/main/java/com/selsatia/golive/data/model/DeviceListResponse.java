/*
 * Carries a list of devices and an integer limit, filled either by the two-argument constructor
 * or, after the empty one, by a deserializer writing the fields directly.
 */
package com.selsatia.golive.data.model;

import com.selsatia.golive.model.ServiceDevice;

import java.util.ArrayList;

public class DeviceListResponse {
    ArrayList<ServiceDevice> deviceList;
    /**
     * Reads 0 when the empty constructor is used and nothing fills the field.
     */
    int deviceLimit;

    public DeviceListResponse(ArrayList<ServiceDevice> deviceList, int deviceLimit) {
        this.deviceList = deviceList;
        this.deviceLimit = deviceLimit;
    }

    public DeviceListResponse() {
    }

    public ArrayList<ServiceDevice> getDeviceList() {
        return deviceList;
    }

    public int getDeviceLimit() {
        return deviceLimit;
    }
}
