/*
 * Runs SerialModule against USB devices attached to Robolectric's USB manager. Each test starts
 * from cleared SerialTools statics and a new module on a fresh activity, and closes the module
 * afterwards. A connect first answers "permission denied" and keeps its callback. The grant
 * broadcast then sends the real outcome through that same callback, and later disconnects are
 * reported there too. Sent bytes are read from the device's side of the connection. Incoming bytes
 * are written there and reach listeners from the module's reader thread.
 */
package com.sylelix.uni.usb.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.usb.UsbDevice;

import com.alibaba.fastjson.JSONObject;
import com.alvenia.vigx.PageCallback;
import com.alvenia.vigx.SimulatedUsbSerial;
import com.sylelix.uni.usb.serial.utils.ErrorEnum;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SerialModuleTest {
    private Activity activity;
    private SerialModule module;

    @Before
    public void setUp() {
        // SerialTools keeps its instance and connected flag in statics, which outlive a test;
        // clearing them first keeps one test's connection out of the next.
        SimulatedUsbSerial.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new SerialModule();
        module.mUniSDKInstance = module.mWXSDKInstance = new WXSDKInstance(activity);
    }

    @After
    public void tearDown() {
        // Closing after every test also stops the reader thread of any connection the test left
        // open.
        module.close(new PageCallback());
    }

    private static JSONObject params(String key, Object value) {
        JSONObject params = new JSONObject();
        params.put(key, value);
        return params;
    }

    /**
     * connect answers synchronously, so the last answer is ready on return.
     */
    private JSONObject connect(String deviceName, PageCallback callback) {
        JSONObject params = params("deviceName", deviceName);
        params.put("baudRate", 115200);
        module.connect(params, callback);
        return callback.last();
    }

    /** An FT232R attached, granted and connected; returns the connect callback. */
    private PageCallback connected() {
        UsbDevice device = SimulatedUsbSerial.attachFt232r(activity);
        PageCallback callback = new PageCallback();
        assertEquals("connection failed: permission denied", connect(device.getDeviceName(), callback).getString("message"));
        SimulatedUsbSerial.grant(activity, device);
        assertEquals("连接成功", callback.last().getString("message"));
        return callback;
    }

    private boolean isConnect() {
        PageCallback callback = new PageCallback();
        module.isConnect(callback);
        // The state sits under data.isConnect in the answer.
        return callback.last().getJSONObject("data").getBooleanValue("isConnect");
    }

    private JSONObject send(boolean hex, String content) {
        PageCallback callback = new PageCallback();
        if (hex) {
            module.sendHex(params("content", content), callback);
        } else {
            module.sendText(params("content", content), callback);
        }
        return callback.last();
    }

    /**
     * Reads what the module wrote to the device. The length must equal the number of bytes sent,
     * as the callers' arrays show.
     */
    private static byte[] received(int length) throws Exception {
        byte[] bytes = new byte[length];
        SimulatedUsbSerial.connection().readOutgoingData(bytes);
        return bytes;
    }

    @Test
    public void getUsbDeviceListListsEveryAttachedDevice() {
        // The second device has other vendor and product ids and is still listed, so the list is
        // not limited to serial adapters. Both share a product name because attach gives every
        // device the same one.
        SimulatedUsbSerial.attachFt232r(activity);
        SimulatedUsbSerial.attach(activity, "/dev/bus/usb/001/003", 0x046D, 0xC077);
        PageCallback callback = new PageCallback();
        module.getUsbDeviceList(callback);
        List<?> list = callback.last().getJSONObject("data").getJSONArray("list");
        assertEquals(2, list.size());
        for (Object item : list) {
            JSONObject device = (JSONObject) item;
            assertTrue(device.getString("deviceName").startsWith("/dev/bus/usb/001/"));
            assertTrue(device.containsKey("deviceId"));
            assertEquals("FT232R USB UART", device.getString("productName"));
        }
    }

    @Test
    public void connectRefusesWithoutNameOrSerialDevice() {
        // An empty name and a missing deviceName key are refused with the same message.
        assertEquals("连接是设备名称不能为空", connect("", new PageCallback()).getString("message"));
        PageCallback missing = new PageCallback();
        module.connect(new JSONObject(), missing);
        assertEquals("连接是设备名称不能为空", missing.last().getString("message"));
        UsbDevice mouse = SimulatedUsbSerial.attach(activity, "/dev/bus/usb/001/003", 0x046D, 0xC077);
        // A device that no serial driver matches is refused before any permission is asked.
        assertEquals("未找到可用的串口设备", connect(mouse.getDeviceName(), new PageCallback()).getString("message"));

        // With several adapters, a name that none has is refused, also after an earlier connect chose one.
        UsbDevice first = SimulatedUsbSerial.attachFt232r(activity);
        SimulatedUsbSerial.attach(activity, "/dev/bus/usb/001/004", 0x0403, 0x6001);
        // Two adapters are attached and the name matches neither, so no driver is chosen.
        assertEquals("usbSerialDriver is null", connect("/dev/bus/usb/001/009", new PageCallback()).getString("message"));
        assertEquals("connection failed: permission denied", connect(first.getDeviceName(), new PageCallback()).getString("message"));
        // After a connect has picked the first adapter, the unknown name is still refused, so the
        // earlier choice is not reused.
        assertEquals("usbSerialDriver is null", connect("/dev/bus/usb/001/009", new PageCallback()).getString("message"));
    }

    @Test
    public void connectWaitsForGrantAndRefusesASecondConnect() throws Exception {
        assertFalse(isConnect());
        PageCallback callback = connected();
        // The connect answers are sent with invokeAndKeepAlive, so the callback stays usable for
        // later answers.
        assertTrue(callback.keptAlive);
        assertTrue(isConnect());

        JSONObject refused = connect(SimulatedUsbSerial.attachFt232r(activity).getDeviceName(), new PageCallback());
        // A second connect while connected is refused, and the connection in use keeps working, as
        // the send that follows shows.
        assertEquals("inputOutputManager is not null", refused.getString("message"));
        assertEquals(0, send(false, "ok").getIntValue("code"));
        assertEquals("ok", new String(received(2), StandardCharsets.UTF_8));
        assertTrue(isConnect());
        // The first connect's callback got nothing beyond its two answers from the refused second
        // connect.
        assertEquals(2, callback.answers.size());
    }

    @Test
    public void closeDisconnectsAndReconnectKeepsPermission() {
        PageCallback callback = connected();
        PageCallback close = new PageCallback();
        module.close(close);
        assertEquals("关闭成功", close.last().getString("message"));
        // close answers on its own callback and also sends the USB_DISCONNECT code to the connect
        // callback.
        assertEquals(ErrorEnum.USB_DISCONNECT.getCode(), callback.last().getIntValue("code"));
        assertFalse(isConnect());

        PageCallback again = new PageCallback();
        // Reconnecting needs no new grant and succeeds at once, because UsbManager keeps the
        // permission given earlier.
        assertEquals("连接成功", connect("/dev/bus/usb/001/002", again).getString("message"));
        assertTrue(isConnect());
    }

    @Test
    public void retriedConnectAndSecondCloseAnswerOnlyOnce() {
        // Before anything is attached, no serial device is found.
        assertEquals("未找到可用的串口设备", connect("/dev/bus/usb/001/002", new PageCallback()).getString("message"));
        UsbDevice device = SimulatedUsbSerial.attachFt232r(activity);
        PageCallback denied = new PageCallback();
        assertEquals("connection failed: permission denied", connect(device.getDeviceName(), denied).getString("message"));
        // The user denies access.
        SimulatedUsbSerial.dialogClosed(activity);
        assertEquals(2, denied.answers.size());
        // After a denial, the grant broadcast answers the same "permission denied" again.
        assertEquals(denied.answers.get(0), denied.last());

        PageCallback callback = new PageCallback();
        // Retrying without access answers exactly as the denied attempt did.
        assertEquals(denied.last(), connect(device.getDeviceName(), callback));
        SimulatedUsbSerial.grant(activity, device);
        assertEquals("连接成功", callback.last().getString("message"));
        assertEquals(2, callback.answers.size());
        module.close(new PageCallback());
        module.close(new PageCallback());
        // The count is exact, so any extra answer from the retried connect or the second close
        // would show here.
        assertEquals(4, callback.answers.size());
        assertEquals(ErrorEnum.USB_DISCONNECT.getCode(), callback.last().getIntValue("code"));
    }

    @Test
    public void sendsReachTheDevice() throws Exception {
        connected();
        // Text is sent as its UTF-8 bytes: "hi" is 68 69.
        assertEquals("发送成功", send(false, "hi").getString("message"));
        assertArrayEquals(new byte[] {0x68, 0x69}, received(2));
        // Hex is decoded in either case: "0aFF" becomes 0A FF.
        assertEquals("发送成功", send(true, "0aFF").getString("message"));
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, received(2));
    }

    @Test
    public void sendRefusesEmptyContentAndMissingConnection() {
        // Both send kinds check for empty content before checking the connection. Empty content
        // gets -1 even while disconnected, and content with no connection gets USB_NOT_CONNECT.
        for (boolean hex : new boolean[] {false, true}) {
            JSONObject empty = send(hex, "");
            assertEquals(-1, empty.getIntValue("code"));
            assertEquals("发送内容不能为空", empty.getString("message"));
            JSONObject notConnected = send(hex, "41");
            assertEquals(ErrorEnum.USB_NOT_CONNECT.getCode(), notConnected.getIntValue("code"));
            assertEquals("串口未连接", notConnected.getString("message"));
        }
        PageCallback missing = new PageCallback();
        // A missing content key is treated like empty content.
        module.sendText(new JSONObject(), missing);
        assertEquals("发送内容不能为空", missing.last().getString("message"));
    }

    @Test
    public void listenersGetTheDeviceBytesOneAtATime() throws Exception {
        connected();
        ShadowUsbDeviceConnection device = SimulatedUsbSerial.connection();
        PageCallback hex = new PageCallback();
        // Registering answers once at once (keptAlive is already set), so the packet's answer is
        // the second.
        module.onListenerHex(hex);
        assertTrue(hex.keptAlive);
        byte[] packet = new byte[SimulatedUsbSerial.PACKET_SIZE];
        Arrays.fill(packet, (byte) 0xAB);
        device.writeIncomingData(packet);
        JSONObject data = hex.await(2).getJSONObject("data");
        // One 64-byte packet arrives as one answer: uppercase hex, two characters per byte, with a
        // positive "time".
        assertEquals("AB".repeat(packet.length), data.getString("result"));
        assertTrue(data.getLongValue("time") > 0);

        PageCallback text = new PageCallback();
        module.onListenerText(text);
        Arrays.fill(packet, (byte) 'z');
        device.writeIncomingData(packet);
        assertEquals("z".repeat(packet.length), text.await(2).getJSONObject("data").getString("result"));
        // The hex listener got no third answer after the text listener was registered, so the text
        // listener replaces it.
        assertEquals(2, hex.answers.size());
    }

    @Test
    public void readErrorTearsTheConnectionDown() throws Exception {
        PageCallback callback = connected();
        ShadowUsbDeviceConnection device = SimulatedUsbSerial.connection();
        // The device's last packet comes from a thread that then ends: the next read fails.
        Thread unplugged = new Thread(() -> device.writeIncomingData(new byte[SimulatedUsbSerial.PACKET_SIZE]));
        unplugged.start();
        unplugged.join();
        // The third answer follows the two connect answers: the failed read ends the connection
        // with USB_DISCONNECT, and isConnect turns false.
        assertEquals(ErrorEnum.USB_DISCONNECT.getCode(), callback.await(3).getIntValue("code"));
        assertFalse(isConnect());
    }
}
