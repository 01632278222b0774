// Stand-in for the USB-serial driver library (not served): which driver serves which vendor and product id.
package com.hoho.android.usbserial.driver;

import java.util.HashMap;
import java.util.Map;

public class ProbeTable {
    private final Map<Integer, Class<? extends UsbSerialDriver>> drivers = new HashMap<>();

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        drivers.put(key(vendorId, productId), driverClass);
        return this;
    }

    Class<? extends UsbSerialDriver> findDriver(int vendorId, int productId) {
        return drivers.get(key(vendorId, productId));
    }

    private static int key(int vendorId, int productId) {
        return (vendorId << 16) | (productId & 0xFFFF);
    }
}
