// Stand-in for the USB-serial driver library (not served): a driver for FTDI chips with a single port
// (FT232R), over Android's USB host API.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class FtdiSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final UsbSerialPort port = new FtdiSerialPort();

    public FtdiSerialDriver(UsbDevice device) {
        this.device = device;
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        // The stub always gives one port, whereas the library's FTDI driver gives one port per
        // interface, so multi-port chips such as the FT2232 have several.
        return Collections.singletonList(port);
    }

    private class FtdiSerialPort implements UsbSerialPort {
        private static final int REQUEST_TYPE_OUT = UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_OUT;
        private static final int SIO_SET_BAUD_RATE = 3;
        private static final int SIO_SET_DATA = 4;
        private static final int CONTROL_TIMEOUT = 5000;
        /** The chip's codes for the divisor's eighths 0/8 .. 7/8. */
        private static final int[] FRACTION_CODES = {0, 3, 2, 4, 1, 5, 6, 7};

        private UsbDeviceConnection connection;
        private UsbInterface usbInterface;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;
        private UsbRequest readRequest;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (this.connection != null) {
                throw new IOException("Already open");
            }
            usbInterface = device.getInterface(0);
            if (!connection.claimInterface(usbInterface, true)) {
                throw new IOException("Could not claim the interface");
            }
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        readEndpoint = endpoint;
                    } else {
                        writeEndpoint = endpoint;
                    }
                }
            }
            readRequest = new UsbRequest();
            if (readEndpoint == null || writeEndpoint == null || !readRequest.initialize(connection, readEndpoint)) {
                connection.releaseInterface(usbInterface);
                throw new IOException("The device has no bulk endpoints");
            }
            this.connection = connection;
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // The chip divides 3 MHz by a divisor counted in eighths; 0 and 1 stand for 3 and 2 MBaud.
            int eighths = baudRate > 0 ? (24000000 + baudRate / 2) / baudRate : 0;
            if (eighths < 1 || eighths >> 3 > 0x3FFF) {
                throw new IllegalArgumentException("Unsupported baud rate: " + baudRate);
            }
            int divisor = eighths <= 8 ? 0 : eighths <= 12 ? 1 : (eighths >> 3) | (FRACTION_CODES[eighths & 7] << 14);
            if (stopBits != 1 && stopBits != 2) {
                throw new IllegalArgumentException("Unsupported stop bits: " + stopBits);
            }
            int data = dataBits | (parity << 8) | ((stopBits == 2 ? 2 : 0) << 11);
            control(SIO_SET_BAUD_RATE, divisor & 0xFFFF, divisor >> 16);
            control(SIO_SET_DATA, data, 0);
        }

        private void control(int request, int value, int index) throws IOException {
            checkOpen();
            if (connection.controlTransfer(REQUEST_TYPE_OUT, request, value, index, null, 0, CONTROL_TIMEOUT) < 0) {
                throw new IOException("Control transfer " + request + " failed");
            }
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            checkOpen();
            if (connection.bulkTransfer(writeEndpoint, src, src.length, timeout) != src.length) {
                throw new IOException("Writing " + src.length + " bytes failed");
            }
        }

        @Override
        public int read(byte[] dest) throws IOException {
            checkOpen();
            ByteBuffer buffer = ByteBuffer.wrap(dest, 0, Math.min(dest.length, readEndpoint.getMaxPacketSize()));
            if (!readRequest.queue(buffer) || connection.requestWait() != readRequest) {
                throw new IOException("Reading failed");
            }
            // The stub returns the raw packet length. FTDI chips begin each packet with two modem
            // status bytes, which the library's driver strips, so here those bytes reach the
            // caller as data.
            return buffer.position();
        }

        @Override
        public boolean isOpen() {
            return connection != null;
        }

        @Override
        public void close() {
            if (connection == null) {
                return;
            }
            readRequest.close();
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }

        private void checkOpen() throws IOException {
            if (connection == null) {
                throw new IOException("Port not open");
            }
        }
    }
}
