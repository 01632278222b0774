// Stand-in for the USB-serial driver library (not served): one serial port of a USB device.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {
    /** Claims the port's interface on an opened device connection. */
    void open(UsbDeviceConnection connection) throws IOException;

    /** Parity: 0 none, 1 odd, 2 even, 3 mark, 4 space. */
    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    void write(byte[] src, int timeout) throws IOException;

    /** Waits for one packet from the device and returns its length. */
    int read(byte[] dest) throws IOException;

    boolean isOpen();

    void close() throws IOException;
}
