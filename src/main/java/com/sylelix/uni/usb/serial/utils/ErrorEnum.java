/*
 * Integer error codes for USB serial failures, read through getCode by LevenException and
 * ResultJsonObject.returnFailed.
 */
package com.sylelix.uni.usb.serial.utils;

/**
 * 错误码
 */
public enum ErrorEnum {
    /**
     * 串口未连接
     */
    USB_NOT_CONNECT(1001),
    /**
     * USB断开连接
     */
    USB_DISCONNECT(1002);

    private final int code;

    ErrorEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
