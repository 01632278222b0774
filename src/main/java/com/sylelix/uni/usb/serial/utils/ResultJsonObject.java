/*
 * Builds the fastjson objects that are handed to page callbacks. Every answer holds "code" and
 * "message", and a success may also hold a "data" map. Success always uses 0, while a failure uses
 * a given number, an ErrorEnum code or LevenException.FAILED_CODE (-1).
 */
package com.sylelix.uni.usb.serial.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 返回给页面的结果: {code, message, data}，code 为 0 表示成功
 */
public class ResultJsonObject {

    public static final int SUCCESS_CODE = 0;

    public JSONObject returnSuccess(Map<String, Object> data, String message) {
        // Starts from the code-0 answer and then attaches the map under "data".
        JSONObject result = returnSuccess(message);
        result.put("data", data);
        return result;
    }

    public JSONObject returnSuccess(String message) {
        return result(SUCCESS_CODE, message);
    }

    public JSONObject returnFailed(int code, String message) {
        return result(code, message);
    }

    public JSONObject returnFailed(ErrorEnum error, String message) {
        return result(error.getCode(), message);
    }

    public JSONObject returnFailed(String message) {
        return result(LevenException.FAILED_CODE, message);
    }

    private JSONObject result(int code, String message) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("message", message);
        return result;
    }
}
