/*
 * Bridge module that exposes USB serial operations to uni-app JavaScript. Each method first calls
 * TestUtils.isTest(), then passes the work to the SerialTools instance from
 * getInstance(getContext()), and replies through the callback with a ResultJsonObject. If
 * LevenException is caught, its code is passed to JavaScript; any other exception is reported by
 * its message only. The two listener methods keep their callback alive so SerialTools can call it
 * again later, while the send methods reply once.
 */
package com.sylelix.uni.usb.serial;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.sylelix.uni.usb.serial.tools.SerialTools;
import com.sylelix.uni.usb.serial.utils.LevenException;
import com.sylelix.uni.usb.serial.utils.ResultJsonObject;
import com.sylelix.uni.usb.serial.utils.TestUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.Map;

public class SerialModule extends BaseModule {

    private UsbSerialPort usbSerialPort;

    /**
     * 获取USB设备列表
     *
     * @param callback
     */
    @UniJSMethod
    public void getUsbDeviceList(UniJSCallback callback) {
        // The map becomes the data of the success reply; the device list goes under the "list"
        // key.
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> map = new HashMap<>();
        try {
            // Any exception from this check lands in the catch blocks below, so the callback gets
            // a failure reply and the device lookup is skipped.
            TestUtils.isTest();
            map.put("list", SerialTools.getInstance(getContext()).getUsbDeviceList());
            callback.invoke(resultJsonObject.returnSuccess(map, ""));
        } catch (LevenException e) {
            // Caught before the general handler so the exception's own code reaches JavaScript
            // instead of the default one.
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(e.getMessage()));
        }
    }

    /**
     * 连接
     *
     * @param jsonObject
     * @param callback
     */
    @UniJSMethod
    public void connect(JSONObject jsonObject, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            TestUtils.isTest();
            // The callback is handed to SerialTools, so on success the reply comes from there;
            // this method invokes it only on failure.
            SerialTools.getInstance(getContext()).connect(jsonObject, callback);
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(e.getMessage()));
        }
    }

    /**
     * 发送数据
     *
     * @param jsonObject
     * @param callback
     */
    @UniJSMethod
    public void sendHex(JSONObject jsonObject, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            TestUtils.isTest();
            // A missing key, a null value and "" all fail this test and fall through to the throw
            // below. For example, {"content": ""} gets a failure reply with the empty-content
            // message and LevenException's code.
            if (jsonObject.containsKey("content") && !TextUtils.isEmpty(jsonObject.getString("content"))) {
                String content = jsonObject.getString("content");
                SerialTools.getInstance(getContext()).sendHex(content);
                callback.invoke(resultJsonObject.returnSuccess("发送成功"));
                // Returning here keeps a successful send from reaching the throw below.
                return;
            }
            throw new LevenException("发送内容不能为空");
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(e.getMessage()));
        }
    }

    /**
     * 接收数据
     *
     * @param callback
     */
    @UniJSMethod
    public void onListenerHex(UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            TestUtils.isTest();
            // The callback is registered before the acknowledgement is sent, so SerialTools can
            // use it for later hex data.
            SerialTools.getInstance(getContext()).setHexListenerCallback(callback);
            // invokeAndKeepAlive leaves the callback usable for further calls; on failure, the
            // plain invoke in the catch blocks is the only reply.
            callback.invokeAndKeepAlive(resultJsonObject.returnSuccess("发送成功"));
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(e.getMessage()));
        }
    }

    /**
     * 发送数据
     *
     * @param jsonObject
     * @param callback
     */
    @UniJSMethod
    public void sendText(JSONObject jsonObject, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            TestUtils.isTest();
            // Same content check as sendHex: if the key is missing, null or empty, the code throws
            // instead of sending.
            if (jsonObject.containsKey("content") && !TextUtils.isEmpty(jsonObject.getString("content"))) {
                String content = jsonObject.getString("content");
                SerialTools.getInstance(getContext()).sendText(content);
                callback.invoke(resultJsonObject.returnSuccess("发送成功"));
                return;
            }
            throw new LevenException("发送内容不能为空");
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(e.getMessage()));
        }
    }

    /**
     * 接收数据
     *
     * @param callback
     */
    @UniJSMethod
    public void onListenerText(UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            TestUtils.isTest();
            // Registered apart from the hex listener, so text and hex data each have their own
            // callback.
            SerialTools.getInstance(getContext()).setTextListenerCallback(callback);
            callback.invokeAndKeepAlive(resultJsonObject.returnSuccess("发送成功"));
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(e.getMessage()));
        }
    }

    /**
     * 关闭
     *
     * @param callback
     */
    @UniJSMethod
    public void close(UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> map = new HashMap<>();
        try {
            TestUtils.isTest();
            // There is no LevenException branch here, so every failure from close is reported by
            // its message alone.
            SerialTools.getInstance(getContext()).close();
            callback.invoke(resultJsonObject.returnSuccess(map, "关闭成功"));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(e.getMessage()));
        }
    }

    /**
     * 是否已连接
     *
     * @param callback
     */
    @UniJSMethod
    public void isConnect(UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> map = new HashMap<>();
        try {
            TestUtils.isTest();
            // The value from getIsConnect is put under the "isConnect" key, and the success
            // message is empty.
            map.put("isConnect", SerialTools.getInstance(getContext()).getIsConnect());
            callback.invoke(resultJsonObject.returnSuccess(map, ""));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(e.getMessage()));
        }
    }
}
