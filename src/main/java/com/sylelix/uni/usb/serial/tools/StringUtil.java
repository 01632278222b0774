/*
 * Converts between byte arrays and hexadecimal strings for the serial send and receive paths. Its
 * other helpers decode hex to UTF-8 text, split a date-time string into numeric JSON fields, and
 * pad a string on the right or left.
 */
package com.sylelix.uni.usb.serial.tools;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtil {

    private static String hexStr = "0123456789ABCDEF";

    /**
     * Each pair of upper-case hex digits becomes one byte, and a trailing odd digit is dropped
     * because the length is halved with flooring. For example, "4869" gives 0x48, 0x69, which
     * decodes as "Hi".
     */
    public static String hexStr2Str(String hexStr) {

        char[] hexs = hexStr.toCharArray();

        byte[] bytes = new byte[hexStr.length() / 2];

        for(int i = 0; i < bytes.length; i ++) {

            int n = "0123456789ABCDEF".indexOf(hexs[2 * i]) * 16;

            n += "0123456789ABCDEF".indexOf(hexs[2 * i + 1]);

            bytes[i] = (byte) (n & 0xff);
        }
        String res = null;
        try {
            res = new String(bytes, "UTF-8");
        } catch (Exception e){
            e.printStackTrace();
            // Falls back to the platform default charset if the UTF-8 decode throws.
            res = new String(bytes);
        }
        return res;
    }

    /**
     * The string must match "yyyy-MM-dd HH:mm:ss". On a ParseException, the returned object is
     * empty instead of null.
     */
    public static JSONObject StringToCalendar(String dateString) {
        JSONObject data = new JSONObject();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = sdf.parse(dateString);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH); // 注意月份从0开始 故要+1
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            data.put("year",year);
            // Stored 1-based, so January is reported as 1.
            data.put("month",month + 1);
            data.put("day",day);
            data.put("hour",hour);
            data.put("minute",minute);
            data.put("second",second);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Concatenates two digits per byte; an empty array gives "".
     */
    public static String encodeHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(byteToHex(bytes[i]));
        }
        return sb.toString().toUpperCase();
    }

    public static String byteToHex(byte b) {
        // Masking after the shift discards sign extension, so b = -1 gives (-1 >> 4) & 0xF = 15
        // and -1 & 0xF = 15, which is "FF".
        char[] a = {Character.forDigit((b >> 4) & 0xF, 16), Character.forDigit((b & 0xF), 16),};
        return (new String(a)).toUpperCase();
    }

    /**
     * Spaces are removed first, so "0A 1B" becomes "0A1B" and then {0x0A, 0x1B}. Digits are looked
     * up in the upper-case table, and a trailing odd digit is dropped.
     */
    public static byte[] hexToBytes(String s) {
        if (s.contains(" ")) {
            s = s.replace(" ", "");
        }
        int length = s.length() / 2;
        byte[] rt = new byte[length];
        for (int i = 0; i < length; i++) {
            rt[i] = (byte) (((byte) (hexStr.indexOf(s.charAt(2 * i)) << 4)) | ((byte) hexStr.indexOf(s.charAt(2 * i + 1))));
        }
        return rt;
    }

    /**
     * Null or empty input returns null. Character.digit accepts both letter cases, and an odd
     * length gets a leading zero, so "F" becomes "0F", which is {0x0F}.
     */
    public static byte[] hex2bytes(String s) {
        if (s == null || s.length() < 1) {
            return null;
        }

        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        byte[] result = new byte[(s.length() + 1) / 2];
        try {
            for (int i = 0, j = 0; j < s.length(); i++, j += 2) {
                result[i] = (byte) ((((byte) (Character.digit(s.charAt(j), 16) & 0xFF)) << 4) | ((byte) (Character.digit(s.charAt(j + 1), 16) & 0xFF)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Appends data until the length reaches strLength, and can overshoot when data is longer than
     * one character: "7" padded to 4 with "00" goes "700", then "70000".
     */
    public static String addZeroForNum(String str, int strLength, String data) {
        int strLen = str.length();
        if (strLen < strLength) {
            while (strLen < strLength) {
                StringBuffer sb = new StringBuffer();
                sb.append(str).append(data);// 右补
                str = sb.toString();
                strLen = str.length();
            }
        }
        return str;
    }

    /**
     * Prepends data until the length reaches strLength: "5" padded to 3 with "0" goes "05", then
     * "005".
     */
    public static String addLeftZeroForNum(String str, int strLength, String data) {
        int strLen = str.length();
        if (strLen < strLength) {
            while (strLen < strLength) {
                StringBuffer sb = new StringBuffer();
                sb.append(data).append(str);// 左补
                str = sb.toString();
                strLen = str.length();
            }
        }
        return str;
    }
}
