/*
 * Builds a USB serial prober whose table maps two fixed vendor and product ID pairs to the FTDI
 * driver, so those devices probe as FTDI serial adapters.
 */
package com.sylelix.uni.usb.serial.tools;

import com.hoho.android.usbserial.driver.FtdiSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialProber;

class CustomProber {

    static UsbSerialProber getCustomProber() {
        ProbeTable customTable = new ProbeTable();
        customTable.addProduct(4660, 1, FtdiSerialDriver.class); // e.g. device with custom VID+PID
        customTable.addProduct(4660, 2, FtdiSerialDriver.class);
        return new UsbSerialProber(customTable);
    }
}
