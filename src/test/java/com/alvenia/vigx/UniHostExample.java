/*
 * Drives both modules through one page's session and prints every answer. The file module's
 * synchronous calls are printed from their return values. Answers that arrive from module threads
 * come through Printed callbacks, and each such step is awaited before the next one starts. The
 * serial part runs in the order the module needs: list the devices, ask to connect, let the grant
 * broadcast finish the connect, register a listener, send, feed incoming bytes, query the state
 * and close.
 */
package com.alvenia.vigx;

import android.app.Activity;
import android.hardware.usb.UsbDevice;

import com.alibaba.fastjson.JSONObject;
import com.example.filesio.FilesIO;
import com.sylelix.uni.usb.serial.SerialModule;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * The start, not a test: plays the uni-app runtime's part for one page. Robolectric is the phone, an
 * Activity the page; both modules are made and given the page's instance as the runtime does, then
 * called as the page's script would, one printed line per answer. A simulated FT232R USB-serial
 * adapter is attached. Run: mvn -q test -Dtest=UniHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UniHostExample {

    /** A page callback that prints each answer as it comes. */
    private static class Printed extends PageCallback {
        /**
         * Label printed in front of each answer, naming the call that produced it.
         */
        private final String call;

        Printed(String call) {
            this.call = call;
        }

        @Override
        public void invoke(Object data) {
            // Prints before recording, so lines appear as answers arrive, including those sent
            // from module threads.
            print(call, data);
            super.invoke(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            print(call, data);
            super.invokeAndKeepAlive(data);
        }
    }

    private static void print(String call, Object answer) {
        System.out.println(call + " -> " + answer);
    }

    /**
     * One-key parameter object, shaped as a page script would pass it.
     */
    private static JSONObject params(String key, Object value) {
        JSONObject params = new JSONObject();
        params.put(key, value);
        return params;
    }

    @Test
    public void run() throws Exception {
        // setup() takes the Activity through create, start and resume before it serves as the
        // page's context.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance instance = new WXSDKInstance(page);
        FilesIO files = new FilesIO();
        // The chained assignment puts the same instance into both runtime fields, so the module
        // sees one page whichever field it reads.
        files.mWXSDKInstance = files.mUniSDKInstance = instance;
        SerialModule serial = new SerialModule();
        serial.mWXSDKInstance = serial.mUniSDKInstance = instance;
        // The adapter is attached before any serial call, so getUsbDeviceList and connect can
        // already find it.
        UsbDevice adapter = SimulatedUsbSerial.attachFt232r(page);

        // The Documents path ends with "/", so the folder name is appended without a separator.
        String documents = files.getEnvirPath(2);
        print("getEnvirPath(2)", documents);
        print("newDir", files.newDir(documents + "vigx"));
        String file = files.saveFileText("hello from the page", documents + "vigx/note.txt");
        print("saveFileText", file);
        print("readFileText", files.readFileText(file, 0));
        print("getFileSize", files.getFileSize(file));
        Printed md5 = new Printed("getFileMD5");
        files.getFileMD5(file, md5);
        // Waits for the single MD5 answer, which comes from another thread, so its line prints
        // before the serial part starts.
        md5.await(1);
        print("enumFile", files.enumFile(documents + "vigx", 0));

        serial.getUsbDeviceList(new Printed("getUsbDeviceList"));
        JSONObject line = params("deviceName", adapter.getDeviceName());
        line.put("baudRate", 115200);
        // With no permission yet, this answers "permission denied" at once and keeps the callback
        // for the grant that follows.
        serial.connect(line, new Printed("connect"));
        System.out.println("(the user allows access in the system dialog)");
        // The grant broadcast sends a second answer, the successful connect, through the same
        // callback.
        SimulatedUsbSerial.grant(page, adapter);
        Printed listener = new Printed("onListenerText");
        serial.onListenerText(listener);
        serial.sendText(params("content", "hello adapter"), new Printed("sendText"));
        // 13 is the UTF-8 byte length of "hello adapter", which is exactly what sendText wrote.
        byte[] sent = new byte[13];
        SimulatedUsbSerial.connection().readOutgoingData(sent);
        print("adapter received", new String(sent, StandardCharsets.UTF_8));
        // "%-64s" left-justifies the text and pads it with spaces to 64 characters, so the adapter
        // sends one full packet of PACKET_SIZE bytes.
        byte[] packet = String.format("%-" + SimulatedUsbSerial.PACKET_SIZE + "s", "hello from the adapter").getBytes(StandardCharsets.UTF_8);
        SimulatedUsbSerial.connection().writeIncomingData(packet);
        // Two answers: the first comes when the listener is registered, the second carries the
        // packet.
        listener.await(2);
        serial.isConnect(new Printed("isConnect"));
        // Closing also sends the USB_DISCONNECT answer to the connect callback, as
        // SerialModuleTest checks.
        serial.close(new Printed("close"));
    }
}
