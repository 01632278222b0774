/*
 * Holds one static hook, isTest, declared to throw LevenException; it returns normally.
 */
package com.sylelix.uni.usb.serial.utils;

/**
 * 每个接口调用前的检查；抛出的异常会通过回调返回给页面
 */
public class TestUtils {

    public static void isTest() throws LevenException {
    }
}
