package com.alvenia.vigx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.sylelix.uni.usb.serial.tools.SerialTools;

import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper, the device's stand-in: attaches a simulated USB device (an FTDI FT232R by default)
 * to Robolectric's USB manager, grants it as the system dialog does, and reaches its connection.
 */
public final class SimulatedUsbSerial {
    public static final int PACKET_SIZE = 64;

    private SimulatedUsbSerial() {
    }

    public static UsbDevice attach(Context context, String name, int vendorId, int productId) {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET_SIZE, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET_SIZE, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, null, 0xFF, 0xFF, 0xFF);
        usbInterface.setEndpoints(new UsbEndpoint[] {in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 45);
        configuration.setInterfaces(new UsbInterface[] {usbInterface});
        UsbDevice device = new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "FTDI", "FT232R USB UART", "6.00",
                new UsbConfiguration[] {configuration}, "A1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "A1";
                    }
                });
        shadowOf(usbManager(context)).addOrUpdateUsbDevice(device, false);
        return device;
    }

    public static UsbDevice attachFt232r(Context context) {
        return attach(context, "/dev/bus/usb/001/002", 0x0403, 0x6001);
    }

    /** The user allows access in the system dialog, which then sends the app's grant broadcast. */
    public static void grant(Context context, UsbDevice device) {
        usbManager(context).grantPermission(device);
        dialogClosed(context);
    }

    /** The system dialog closes and sends the app's grant broadcast, whether the user allowed access or not. */
    public static void dialogClosed(Context context) {
        context.sendBroadcast(new Intent("com.sylelix.uni.usb.serial.INTENT_ACTION_GRANT_USB"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's side of the connection that the serial module opened. */
    public static ShadowUsbDeviceConnection connection() {
        SerialTools tools = ReflectionHelpers.getStaticField(SerialTools.class, "instance");
        UsbDeviceConnection connection = ReflectionHelpers.getField(tools, "usbDeviceConnection");
        return shadowOf(connection);
    }

    /** Forgets the serial module's static state, as a new app process would. */
    public static void reset() {
        ReflectionHelpers.setStaticField(SerialTools.class, "instance", null);
        ReflectionHelpers.setStaticField(SerialTools.class, "isConnectUSB", false);
    }

    private static UsbManager usbManager(Context context) {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }
}
