/*
 * Robolectric tests that pin the behaviour of StringUtil's hex, date and zero-padding helpers, of
 * CustomProber, and of the forwarding methods of z$$ExternalSyntheticApiModelOutline0. The prober
 * test attaches a simulated device through SimulatedUsbSerial so that UsbManager reports it. The
 * broadcast test must drain the main looper before it checks that the receiver was called.
 */
package com.sylelix.uni.usb.serial.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.alvenia.vigx.SimulatedUsbSerial;
import com.g.gysdk.compat.z$$ExternalSyntheticApiModelOutline0;
import com.hoho.android.usbserial.driver.FtdiSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void hexAndTextConversions() {
        assertEquals("AB", StringUtil.hexStr2Str("4142"));
        // With an odd number of digits the lone last digit is dropped: "41424" is read as the
        // pairs 41 and 42 and still gives "AB".
        assertEquals("AB", StringUtil.hexStr2Str("41424"));
        assertEquals("0AFF", StringUtil.encodeHexString(new byte[] {0x0A, (byte) 0xFF}));
        assertEquals("", StringUtil.encodeHexString(new byte[0]));
        // Java bytes are signed, so -128 is 0x80; the hex form must come from the unsigned value,
        // not a negative number.
        assertEquals("80", StringUtil.byteToHex((byte) -128));
        // hexToBytes is expected to skip the space between byte pairs.
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, StringUtil.hexToBytes("0A FF"));
        // hex2bytes instead pads an odd-length string on the left and accepts mixed case, so "aBc"
        // becomes 0A BC.
        assertArrayEquals(new byte[] {0x0A, (byte) 0xBC}, StringUtil.hex2bytes("aBc"));
        assertArrayEquals(new byte[] {(byte) 0xFF}, StringUtil.hex2bytes("ff"));
        // Null and empty input both give null, not an empty array.
        assertNull(StringUtil.hex2bytes(null));
        assertNull(StringUtil.hex2bytes(""));
    }

    @Test
    public void dateStringSplitsIntoFields() {
        JSONObject date = StringUtil.StringToCalendar("2026-03-05 07:08:09");
        // Each field is parsed to a number, so leading zeros vanish and "03" becomes month 3;
        // JSONObject equality compares the maps, so key order does not matter.
        assertEquals(JSONObject.parseObject("{year:2026,month:3,day:5,hour:7,minute:8,second:9}"), date);
        // Text that cannot be parsed yields an empty object rather than null or an exception.
        assertTrue(StringUtil.StringToCalendar("not a date").isEmpty());
    }

    @Test
    public void paddingAppendsOrPrepends() {
        // addZeroForNum pads on the right up to the length ("7" to "700"), and addLeftZeroForNum
        // pads on the left.
        assertEquals("700", StringUtil.addZeroForNum("7", 3, "0"));
        assertEquals("007", StringUtil.addLeftZeroForNum("7", 3, "0"));
        // A string already longer than the target length comes back unchanged from both helpers
        // and is not cut.
        assertEquals("1234", StringUtil.addLeftZeroForNum("1234", 3, "0"));
        assertEquals("1234", StringUtil.addZeroForNum("1234", 3, "0"));
    }

    @Test
    public void customProberTakesItsOwnIdsAsFtdi() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers a device with vendor 0x1234 and product 0x0001 under the given path, so
        // UsbManager's device list returns it.
        SimulatedUsbSerial.attach(context, "/dev/bus/usb/001/005", 0x1234, 0x0001);
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        List<UsbSerialDriver> drivers = CustomProber.getCustomProber().findAllDrivers(manager);
        assertEquals(1, drivers.size());
        assertTrue(drivers.get(0) instanceof FtdiSerialDriver);
        assertEquals("/dev/bus/usb/001/005", drivers.get(0).getDevice().getDeviceName());
        // The default table holds only 0x0403/0x6001, so the same device finds no driver there;
        // this shows that the match came from the custom table.
        assertTrue(UsbSerialProber.getDefaultProber().findAllDrivers(manager).isEmpty());
    }

    @Test
    public void platformForwardersReachThePlatform() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Each m overload forwards to the matching platform setter, and the assertions read the
        // field back.
        z$$ExternalSyntheticApiModelOutline0.m(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, params.layoutInDisplayCutoutMode);
        BitmapFactory.Options options = new BitmapFactory.Options();
        ColorSpace srgb = ColorSpace.get(ColorSpace.Named.SRGB);
        z$$ExternalSyntheticApiModelOutline0.m(options, srgb);
        assertEquals(srgb, options.inPreferredColorSpace);

        // get() returns the activity without running its lifecycle; registering a receiver needs
        // only its Context.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        z$$ExternalSyntheticApiModelOutline0.m(activity, receiver, new IntentFilter("vigx.TEST"), Context.RECEIVER_NOT_EXPORTED);
        activity.sendBroadcast(new Intent("vigx.TEST"));
        // Broadcasts are delivered on the main looper, so idling it runs the pending onReceive
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("vigx.TEST"), received);
    }
}
