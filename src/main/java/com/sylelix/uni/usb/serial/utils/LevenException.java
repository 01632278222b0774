/*
 * Checked exception that carries an integer code. Built from a message alone it takes FAILED_CODE
 * (-1); built with an ErrorEnum it takes that constant's code.
 */
package com.sylelix.uni.usb.serial.utils;

/**
 * 插件异常，带错误码
 */
public class LevenException extends Exception {

    /**
     * 通用失败码
     */
    public static final int FAILED_CODE = -1;

    private final int code;

    public LevenException(String message) {
        super(message);
        this.code = FAILED_CODE;
    }

    public LevenException(ErrorEnum error, String message) {
        super(message);
        this.code = error.getCode();
    }

    public int getCode() {
        return code;
    }
}
