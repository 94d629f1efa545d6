package com.w3i.advertiser;

import com.w3i.common.Log;
import com.w3i.common.UDIDs;

/**
 * Holds the device that supplies the identifiers for request bodies.
 */
public class JsonRequestManager {

    private Device device;

    /**
     * Create the manager.
     *
     * @param theDevice
     *     The device to get the data from.
     */
    public JsonRequestManager(final Device theDevice) {
        this.device = theDevice;
    }

    protected Device getDevice() {
        return this.device;
    }

    /**
     * Generate the udids collection object that is a member of the JSON request bodies.
     *
     * @return
     *     The udids collection populated with the device identifiers, or null on failure.
     */
    protected UDIDs generateUdidJsonCollection() {

        UDIDs udids = null;
        try {
            udids = new UDIDs();
            // The identifier keys are fixed strings; changing one changes the JSON the server
            // receives.
            udids.addUDID("3", this.device.getAndroidDeviceID());
            udids.addUDID("4", this.device.getAndroidID());
            udids.addUDID("5", this.device.getAndroidSerialNumber());
            udids.addUDID("6", this.device.getWlanMacAddress());
            udids.addUDID("7", this.device.getW3iDeviceId());
        } catch (Exception e) {
            Log.d("AdvertiserJsonRequestManager: Unexpected exception caught in generateUdidJsonCollection().");
            e.printStackTrace();
            // The partly filled collection is discarded, so callers get either every identifier or
            // null.
            udids = null;
        }

        return udids;

    }
}
