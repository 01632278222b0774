// Stand-in for the USB-serial driver library (not served): finds a driver for each attached device in its table.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {
    private final ProbeTable probeTable;

    public UsbSerialProber(ProbeTable probeTable) {
        this.probeTable = probeTable;
    }

    /** Knows the FTDI FT232R. */
    public static UsbSerialProber getDefaultProber() {
        // This default table knows only vendor 0x0403 with product 0x6001, while the library's
        // default prober lists many more chips and drivers.
        return new UsbSerialProber(new ProbeTable().addProduct(0x0403, 0x6001, FtdiSerialDriver.class));
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> result = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            Class<? extends UsbSerialDriver> driverClass = probeTable.findDriver(device.getVendorId(), device.getProductId());
            if (driverClass == null) {
                continue;
            }
            try {
                result.add(driverClass.getConstructor(UsbDevice.class).newInstance(device));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + driverClass.getName(), e);
            }
        }
        return result;
    }
}
