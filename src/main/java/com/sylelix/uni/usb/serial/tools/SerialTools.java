/*
 * Connects the app to one USB serial device and relays bytes both ways through JS callbacks. A
 * single shared instance holds the USB manager, the chosen driver, its first port, the open
 * connection and the reader thread. connect stores the port settings, registers a permission
 * receiver and picks a driver. It then opens the port if permission is already held; otherwise the
 * grant broadcast retries the open. Incoming bytes go to whichever of the hex or text listeners is
 * set, and sends are allowed only while the connected flag is true. close, or a reader error,
 * tears the state down and reports the disconnect to the connect callback.
 */
package com.sylelix.uni.usb.serial.tools;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.sylelix.uni.usb.serial.utils.ErrorEnum;
import com.sylelix.uni.usb.serial.utils.LevenException;
import com.sylelix.uni.usb.serial.utils.ResultJsonObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerialTools {
    /**
     * Static, so each getInstance or constructor call replaces the context used to register the
     * receiver and build the permission intent.
     */
    private static Context mContext;
    private static SerialTools instance;

    /**
     * Assigned only on the first getInstance call, and read by every device listing, probe,
     * permission check and open.
     */
    private static UsbManager manager;
    private static final String INTENT_ACTION_GRANT_USB = "com.sylelix.uni.usb.serial.INTENT_ACTION_GRANT_USB";
    /**
     * Static connected flag, set true once the reader starts and false at the start of teardown;
     * sendHex and sendText refuse to write while it is false.
     */
    private static boolean isConnectUSB;

    int baudRate = 9600;  //波特率
    int dataBits = 8;     //数据位
    int stopBits = 1;     //停止位
    int parity = 0;       //None,0 Odd,1 Even,2 Mark,3 Space,4

    private List<UsbSerialDriver> availableDrivers = new ArrayList<>();
    private BroadcastReceiver usbReceiver;
    private UsbSerialDriver usbSerialDriver;
    private SerialInputOutputManager inputOutputManager;
    private UsbSerialPort usbSerialPort;
    private UsbDeviceConnection usbDeviceConnection;
    private UniJSCallback hexListenerCallback;
    private UniJSCallback textListenerCallback;
    private UniJSCallback connectCallback;

    /**
     * Device name from the deviceName parameter, matched against each driver's device name when
     * more than one driver is found.
     */
    private String identification = "";

    public SerialTools(Context context) {
        mContext = context;
    }

    /**
     * Synchronized lazy singleton: the first call creates the instance and fetches the USB
     * manager, and later calls keep both and only swap the stored context.
     */
    public static synchronized SerialTools getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new SerialTools(context);
            manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        }
        return instance;
    }

    /**
     * 获取USB列表
     *
     * @return USB列表
     */
    public List<JSONObject> getUsbDeviceList() {
        // getDeviceList returns every attached USB device, serial or not; only id, name and
        // product name are copied out, and the product name can be null.
        HashMap<String, UsbDevice> deviceHashMap = manager.getDeviceList();

        List<JSONObject> deviceList = new ArrayList<>();

        for (UsbDevice usbDevice : deviceHashMap.values()) {

            JSONObject deviceObj = new JSONObject();
            deviceObj.put("deviceId", usbDevice.getDeviceId());
            deviceObj.put("deviceName", usbDevice.getDeviceName());
            deviceObj.put("productName", usbDevice.getProductName());

            deviceList.add(deviceObj);
        }

        return deviceList;
    }

    /**
     * 连接USB
     */
    public void connect(JSONObject params, UniJSCallback connectCallback) throws LevenException, IOException {
        // A missing or empty deviceName is rejected before any state changes.
        if (params.containsKey("deviceName") && !TextUtils.isEmpty(params.getString("deviceName"))) {
            // A running reader means a connection is already open: refuse before touching its state.
            if (inputOutputManager != null) {
                throw new LevenException("inputOutputManager is not null");
            }
            // Stored first because the permission receiver, the success report and teardown all
            // report through this same callback.
            this.connectCallback = connectCallback;
            setData(params);
            registerReceiver();
            refreshDevice();
            // If permission is still pending, connectDevice throws "permission denied" out of
            // connect. After the user answers the dialog, the receiver calls connectDevice again
            // and reports through the stored callback.
            connectDevice();
        } else {
            throw new LevenException("连接是设备名称不能为空");
        }
    }

    /**
     * 发送数据 hex
     *
     * @param data hex
     * @throws LevenException 异常
     */
    public void sendHex(String data) throws LevenException, IOException {
        // hex2bytes pads an odd-length string with a leading zero, so "ABC" becomes "0ABC" and is
        // written as the bytes 0x0A, 0xBC. A null or empty string yields null and is refused.
        if (isConnectUSB) {
            byte[] bytes = StringUtil.hex2bytes(data);
            if (bytes != null && bytes.length != 0) {
                usbSerialPort.write(bytes, 0);
            } else {
                throw new LevenException("字节转换出错");
            }
        } else {
            throw new LevenException(ErrorEnum.USB_NOT_CONNECT, "串口未连接");
        }
    }

    /**
     * 监听数据 Hex
     *
     * @param listenerCallback 监听回调
     */
    public void setHexListenerCallback(UniJSCallback listenerCallback) {
        // Setting the hex listener clears the text one, so incoming data is delivered in one
        // format only.
        this.hexListenerCallback = listenerCallback;
        this.textListenerCallback = null;
    }

    /**
     * 发送数据 Text
     *
     * @param data text
     * @throws LevenException 异常
     */
    public void sendText(String data) throws LevenException, IOException {
        if (isConnectUSB) {
            // getBytes uses the platform default charset, which on Android is UTF-8. An empty
            // string gives zero bytes and is refused.
            byte[] bytes = data.getBytes();
            if (bytes != null && bytes.length != 0) {
                usbSerialPort.write(bytes, 0);
            } else {
                throw new LevenException("字节转换出错");
            }
        } else {
            throw new LevenException(ErrorEnum.USB_NOT_CONNECT, "串口未连接");
        }
    }

    /**
     * 监听数据 Text
     *
     * @param listenerCallback 监听回调
     */
    public void setTextListenerCallback(UniJSCallback listenerCallback) {
        this.textListenerCallback = listenerCallback;
        this.hexListenerCallback = null;
    }

    /**
     * 关闭串口连接
     */
    public void close() {
        // Listeners are dropped first, so chunks read before the reader stops are no longer
        // delivered. disconnect still reports to the connect callback.
        hexListenerCallback = null;
        textListenerCallback = null;
        disconnect();
    }

    /**
     * 获取连接是否连接
     *
     * @return 是否连接
     */
    public boolean getIsConnect() {
        return isConnectUSB;
    }

    private void setData(JSONObject params) {
        // All four settings are reset to 9600 baud, 8 data bits, 1 stop bit and no parity before
        // overrides are applied. This stops values from an earlier connect from carrying into a
        // new one.
        identification = params.getString("deviceName");
        baudRate = 9600;
        dataBits = 8;
        stopBits = 1;
        parity = 0;

        if (params.containsKey("baudRate"))
            baudRate = params.getInteger("baudRate");
        if (params.containsKey("dataBits"))
            dataBits = params.getInteger("dataBits");
        if (params.containsKey("stopBits"))
            stopBits = params.getInteger("stopBits");
        if (params.containsKey("parity"))
            parity = params.getInteger("parity");
    }

    private void registerReceiver() {
        // Registered at most once until disconnect unregisters it and clears the field, so a later
        // connect registers a fresh one.
        if (usbReceiver != null) {
            return;
        }
        usbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The grant result is not read from the intent. connectDevice rechecks
                // hasPermission, so a refusal surfaces as a "permission denied" failure on the
                // connect callback.
                if (INTENT_ACTION_GRANT_USB.equals(action)) {
                    ResultJsonObject resultJsonObject = new ResultJsonObject();
                    try {
                        connectDevice();
                    } catch (Exception e) {
                        if (connectCallback != null) {
                            JSONObject result = resultJsonObject.returnFailed(e.getMessage());
                            connectCallback.invokeAndKeepAlive(result);
                        }
                    }
                }
            }
        };
        mContext.registerReceiver(usbReceiver, new IntentFilter(INTENT_ACTION_GRANT_USB));
    }

    private void refreshDevice() throws LevenException {
        // The old list is cleared, then replaced by a fresh probe that uses the library's default
        // driver table.
        availableDrivers.clear();
        availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);
        if (availableDrivers.isEmpty()) {
            throw new LevenException("未找到可用的串口设备");
        }
        // With several drivers, the last one whose device name equals identification is chosen, and
        // a name that none has is refused. With exactly one driver, it is used whatever name was given.
        if (availableDrivers.size() > 1) {
            usbSerialDriver = null;
            for (int i = 0; i < availableDrivers.size(); i++) {
                UsbSerialDriver usbSerialDriver = availableDrivers.get(i);
                if (usbSerialDriver.getDevice().getDeviceName().equals(identification)) {
                    this.usbSerialDriver = usbSerialDriver;
                }
            }
            if (usbSerialDriver == null) {
                throw new LevenException("usbSerialDriver is null");
            }
        } else {
            usbSerialDriver = availableDrivers.get(0);
        }
        // Only the first port of the chosen driver is used, even on devices with several ports.
        usbSerialPort = usbSerialDriver.getPorts().get(0);
        // Without permission, a system dialog is requested and this method returns normally. The
        // answer arrives later as the INTENT_ACTION_GRANT_USB broadcast handled by the receiver.
        if (!manager.hasPermission(usbSerialDriver.getDevice())) {
            int flags = 0;
            // FLAG_IMMUTABLE exists from API 23, and Android 12 and later reject PendingIntents
            // that declare no mutability flag.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                flags |= PendingIntent.FLAG_IMMUTABLE;
            PendingIntent permissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(INTENT_ACTION_GRANT_USB), flags);
            manager.requestPermission(usbSerialDriver.getDevice(), permissionIntent);
        }
    }

    /**
     * @throws LevenException 异常
     */
    private void connectDevice() throws LevenException, IOException {
        // These guards matter because the receiver calls this directly: without a driver there is
        // nothing to open, and a running reader means the port is already open.
        if (usbSerialDriver == null) {
            throw new LevenException("usbSerialDriver is null");
        }
        if (inputOutputManager != null) {
            throw new LevenException("inputOutputManager is not null");
        }
        UsbDeviceConnection connection = null;
        if (manager.hasPermission(usbSerialDriver.getDevice())) {
            connection = manager.openDevice(usbSerialDriver.getDevice());
        } else {
            throw new LevenException("connection failed: permission denied");
        }
        usbDeviceConnection = connection;

        if (usbSerialPort == null) {
            return;
        }

        usbSerialPort.open(connection);
        // Parameters are applied after open, using the values setData stored; parity follows the
        // numbering noted on its field.
        usbSerialPort.setParameters(baudRate, dataBits, stopBits, parity);
        startReceiveData();
    }

    private void startReceiveData() throws LevenException {
        if (usbSerialPort == null) {
            throw new LevenException("usbSerialPort is null");
        }
        // A reader is created only for an open port. SerialInputOutputManager runs its read loop
        // on its own thread and calls this listener from there.
        if (usbSerialPort.isOpen()) {
            inputOutputManager = new SerialInputOutputManager(usbSerialPort, new SerialInputOutputManager.Listener() {
                @Override
                public void onNewData(byte[] data) {

                    // The callback is picked once per chunk, preferring hex. Because the setters
                    // leave at most one listener non-null, the format chosen below matches the
                    // picked callback.
                    UniJSCallback callback = hexListenerCallback != null ? hexListenerCallback : textListenerCallback;
                    String result = "";

                    if (hexListenerCallback != null) {
                        // Each byte becomes two upper-case hex digits, so the bytes 0x0A, 0xFF
                        // arrive as "0AFF".
                        result = StringUtil.encodeHexString(data);
                    } else if (textListenerCallback != null) {
                        // Each chunk is decoded as UTF-8 on its own, independent of earlier
                        // chunks.
                        result = new String(data, StandardCharsets.UTF_8);
                    }
                    if (callback != null) {
                        ResultJsonObject resultJsonObject = new ResultJsonObject();
                        Map<String, Object> returnData = new HashMap<>();
                        returnData.put("result", result);
                        // Wall-clock time at which the chunk was handled, in milliseconds since
                        // the epoch.
                        returnData.put("time", System.currentTimeMillis());
                        // invokeAndKeepAlive keeps the JS callback usable, so one listener
                        // receives every later chunk.
                        callback.invokeAndKeepAlive(resultJsonObject.returnSuccess(returnData, ""));
                    }
                }

                @Override
                public void onRunError(Exception e) {
                    // Any reader error tears the connection down and reports it through the
                    // connect callback.
                    disconnect();
                }
            });
            inputOutputManager.start();
            // The flag is set only after the reader starts, so sends are refused until incoming
            // data can be received.
            isConnectUSB = true;
            if (connectCallback != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                JSONObject result = resultJsonObject.returnSuccess("连接成功");
                connectCallback.invokeAndKeepAlive(result);
            }
        } else {
            throw new LevenException("usbSerialPort open failed");
        }
    }

    /**
     * Every step checks for null, so a call without an open connection only clears state and still
     * reports a disconnect.
     */
    private void disconnect() {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            // Teardown runs in this order: mark the port not connected, so a send from another
            // thread is refused, then stop the reader thread, close the port, then close the
            // connection it uses.
            if (isConnectUSB) {
                isConnectUSB = false;
            }
            if (inputOutputManager != null) {
                inputOutputManager.stop();
                inputOutputManager = null;
            }
            if (usbSerialPort != null) {
                usbSerialPort.close();
                usbSerialPort = null;
            }
            if (usbDeviceConnection != null) {
                usbDeviceConnection.close();
                usbDeviceConnection = null;
            }

            if (usbSerialDriver != null) {
                usbSerialDriver = null;
            }

            // Clearing the drivers and unregistering the receiver leave the instance ready for a
            // new connect.
            availableDrivers.clear();

            if (usbReceiver != null) {
                mContext.unregisterReceiver(usbReceiver);
                usbReceiver = null;
            }

            if (connectCallback != null) {
                // This failure result, marked with USB_DISCONNECT, is sent on every teardown,
                // including a deliberate close.
                JSONObject result = resultJsonObject.returnFailed(ErrorEnum.USB_DISCONNECT,"USB断开连接");
                connectCallback.invokeAndKeepAlive(result);
            }

        } catch (Exception e) {
            // If any close call throws, the remaining steps are skipped and the exception message
            // is reported instead of the disconnect result.
            if (connectCallback != null) {
                JSONObject result = resultJsonObject.returnFailed(e.getMessage());
                connectCallback.invokeAndKeepAlive(result);
            }
        }
    }

}
