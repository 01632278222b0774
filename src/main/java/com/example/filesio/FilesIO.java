/*
 * Exposes file-system and HTTP operations to a JavaScript front end: each @UniJSMethod is callable
 * from script and either returns a value or reports through a UniJSCallback. A permission request
 * starts in fileIoApplyPermission, which stores its callback in a shared field. onActivityResult
 * or onRequestPermissionsResult later invokes that field with {applyRes}, so the apply call has to
 * come first. The save, read, copy and move methods hold whole files in memory, and the text, hex
 * and Base64 forms go through the static converters at the end. MD5, async search, download and
 * upload each run on a new Thread and stream progress JSON through invokeAndKeepAlive, so one
 * callback fires many times.
 */
package com.example.filesio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The only state shared across calls is mCallBackApplyStatus. The inner Runnable classes copy
 * their constructor arguments into fields, so the worker thread can read them after the launching
 * method has returned.
 */
public class FilesIO extends UniModule {

    //1.【申请读写文件权限】相关声明
    public UniJSCallback mCallBackApplyStatus;
    /**
     * Handles the return from the all-files-access settings page, which fileIoApplyPermission
     * opens with request code 1027. Other request codes, and SDKs below 30, are ignored here. The
     * grant comes from Environment.isExternalStorageManager, not from resultCode or data, so the
     * result reflects the switch state the user left behind.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JSONObject ApplyRes = new JSONObject();
        if((requestCode == 1027)&&(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)){
            if (Environment.isExternalStorageManager()) {
                ApplyRes.put("applyRes", true);
                Toast.makeText(mWXSDKInstance.getContext(), "授权读写文件权限成功！", Toast.LENGTH_SHORT).show();
            }else{
                ApplyRes.put("applyRes", false);
                Toast.makeText(mWXSDKInstance.getContext(), "您拒绝了读写文件权限！", Toast.LENGTH_SHORT).show();
            }
            // fileIoApplyPermission is the only place that assigns this field, so it must have run
            // on this module instance before the settings page returns. invoke is used here,
            // unlike the progress reports elsewhere that use invokeAndKeepAlive.
            mCallBackApplyStatus.invoke(ApplyRes);
        }
    }

    //Android_Sdk<30时申请读写权限的结果(请求码222),按是否获得写文件权限返回
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 222 is the request code passed to ActivityCompat.requestPermissions in
        // fileIoApplyPermission. Only WRITE_EXTERNAL_STORAGE is checked, so if write is granted
        // while read or phone state is refused, applyRes is still true.
        if(requestCode == 222){
            JSONObject ApplyRes = new JSONObject();
            ApplyRes.put("applyRes", ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            mCallBackApplyStatus.invoke(ApplyRes);
        }
    }

    //Android_Sdk<30
    //          直接返回true
    //Android_Sdk>=30
    //          判断是否获得所有文件访问权限(MANAGE_EXTERNAL_STORAGE)
    @UniJSMethod(uiThread = false)
    public boolean fileIoCheckPermission(){
        // Traced by SDK level: below 29 the result is true, at 29 (Q) it is also true, and only at
        // 30 (R) or above can it be false, by reading the all-files-access state.
        boolean checkStatus = false;
        //Android_Sdk版本29以下检测权限体系同旧版方法
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            checkStatus = true;
        }else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                checkStatus = Environment.isExternalStorageManager();
            }else{
                checkStatus = true;
            }
        }
        return checkStatus;
    }

    //Android_Sdk<30
    //请求动态添加读写权限,结果在onRequestPermissionsResult中回调
    //Android_Sdk>=30
    //跳转到所有文件访问权限(MANAGE_EXTERNAL_STORAGE)的设置页面,结果在onActivityResult中回调
    @UniJSMethod(uiThread = true)
    public void fileIoApplyPermission(UniJSCallback callBackApplyRes){
        //1.【申请读写文件权限】
        mCallBackApplyStatus = callBackApplyRes;
        //Android_Sdk版本小于30的只需要动态向用户申请读写文件权限就行了
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.R){
            //动态申请读取手机状态、存储文件的权限
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The cast assumes the module's context is an Activity, since requestPermissions needs
            // one. The call returns before the user answers, and the outcome arrives later in
            // onRequestPermissionsResult under code 222.
            ActivityCompat.requestPermissions((Activity)mWXSDKInstance.getContext(), permissions, 222);
        }else{
            // From SDK 30 the method does not ask through a dialog. It opens the per-app
            // all-files-access settings page, and the "package:" URI selects this application's
            // entry. The answer comes back through onActivityResult with code 1027.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.parse("package:"+mWXSDKInstance.getContext().getApplicationContext().getPackageName());
            intent.setData(uri);
            ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent, 1027);
        }
    }

    //安卓APP的公共目录位置,其它值返回外部存储根目录
    /*
    ENVIR_DOWNLOADS = 1;
    ENVIR_DOCUMENTS = 2;
    ENVIR_DATA = 3;
    ENVIR_DCIM = 4;
    ENVIR_MOVIES = 5;
    ENVIR_MUSIC = 6;
    ENVIR_PICTURES = 7;
    ENVIR_SCREENSHOTS = 8;
    */
    @UniJSMethod(uiThread = false)
    public String getEnvirPath(int envirType){
        // Builds "<external storage root>/" and then appends one public directory name and a
        // closing "/". For example, with root R, type 1 gives R/Download/ and type 7 gives
        // R/Pictures/, while any unlisted type such as 0 returns R/ unchanged.
        File sdDir = Environment.getExternalStorageDirectory();
        String rootDir = sdDir.getAbsolutePath()+"/";
        if(envirType == 1){
            rootDir += Environment.DIRECTORY_DOWNLOADS;
        }else if(envirType == 2){
            rootDir += Environment.DIRECTORY_DOCUMENTS;
        }else if(envirType == 3){
            rootDir += "data/";
        }else if(envirType == 4){
            rootDir += Environment.DIRECTORY_DCIM;
        }else if(envirType == 5){
            rootDir += Environment.DIRECTORY_MOVIES;
        }else if(envirType == 6){
            rootDir += Environment.DIRECTORY_MUSIC;
        }else if(envirType == 7){
            rootDir += Environment.DIRECTORY_PICTURES;
        }else if(envirType == 8){
            // DIRECTORY_SCREENSHOTS exists only from API 29, so below that pathName stays empty
            // and the literal "DCIM/Screenshots" is appended instead.
            String pathName = (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)?Environment.DIRECTORY_SCREENSHOTS:"";
            rootDir += ((pathName!="")?pathName:"DCIM/Screenshots");
        }else{
            // Returns early so the unknown-type case ends with only the single "/" added after the
            // root, not the one added at the end.
            return rootDir;
        }
        rootDir += "/";
        return rootDir;
    }

    //创建新的文件夹
    //若文件夹已存在也会返回为true,若创建失败才返回false
    @UniJSMethod(uiThread = false)
    public boolean newDir(String fileDirName){
        // mkdirs also creates any missing parent directories. Its return value is replaced by an
        // exists() check, so a path that already existed, or one created by someone else in the
        // meantime, still reports true.
        boolean mkRes = false;
        File newDir = new File(fileDirName);
        if (!newDir.exists()) {
            mkRes = newDir.mkdirs();
        }
        mkRes = newDir.exists();
        return mkRes;
    }

    //删除文件夹(含文件夹下的多级子文件)
    @UniJSMethod(uiThread = false)
    public boolean deleteDir(String deleteDirName){
        // A path that does not exist counts as already deleted and returns true.
        boolean delRes = false;
        File file = new File(deleteDirName);
        if(!file.exists()){
            delRes = true;
            return delRes;
        }
        // listFiles returns null for a plain file or a directory that cannot be listed. In that
        // case nothing is deleted and false is returned.
        File[] files = file.listFiles();
        if (files == null) {
            return delRes; //不是文件夹(或无法列举)时不删除,返回false
        }
        for (int i = 0; i < files.length; i++) {
            // Each entry is first deleted directly, which removes files and empty directories.
            // Only a directory that survives this attempt is descended into. The same pattern
            // repeats through each nested level, down to the children of files7, nine levels below
            // the root.
            files[i].delete();
            if (files[i].exists() == true && files[i].isDirectory() == true) {
                File[] files1 = files[i].listFiles();
                if (files1 == null) {
                    // The continue jumps to the next top-level entry and skips the delete at the
                    // end of this iteration, so a directory whose contents cannot be listed stays
                    // in place. The root then survives as well, and the final existence check
                    // returns false.
                    continue;
                }
                for (int i1 = 0; i1 < files1.length; i1++) {
                    files1[i1].delete();
                    if (files1[i1].exists() == true && files1[i1].isDirectory() == true) {
                        File[] files2 = files1[i1].listFiles();
                        if (files2 == null) {
                            continue;
                        }
                        for (int i2 = 0; i2 < files2.length; i2++) {
                            files2[i2].delete();
                            if (files2[i2].exists() == true && files2[i2].isDirectory() == true) {
                                File[] files3 = files2[i2].listFiles();
                                if (files3 == null) {
                                    continue;
                                }
                                for (int i3 = 0; i3 < files3.length; i3++) {
                                    files3[i3].delete();
                                    if (files3[i3].exists() == true && files3[i3].isDirectory() == true) {
                                        File[] files4 = files3[i3].listFiles();
                                        if (files4 == null) {
                                            continue;
                                        }
                                        for (int i4 = 0; i4 < files4.length; i4++) {
                                            files4[i4].delete();
                                            if (files4[i4].exists() == true && files4[i4].isDirectory() == true) {
                                                File[] files5 = files4[i4].listFiles();
                                                if (files5 == null) {
                                                    continue;
                                                }
                                                for (int i5 = 0; i5 < files5.length; i5++) {
                                                    files5[i5].delete();
                                                    if (files5[i5].exists() == true && files5[i5].isDirectory() == true) {
                                                        File[] files6 = files5[i5].listFiles();
                                                        if (files6 == null) {
                                                            continue;
                                                        }
                                                        for (int i6 = 0; i6 < files6.length; i6++) {
                                                            files6[i6].delete();
                                                            if (files6[i6].exists() == true && files6[i6].isDirectory() == true) {
                                                                File[] files7 = files6[i6].listFiles();
                                                                if (files7 == null) {
                                                                    continue;
                                                                }
                                                                for (int i7 = 0; i7 < files7.length; i7++) {
                                                                    files7[i7].delete();
                                                                    if (files7[i7].exists() == true && files7[i7].isDirectory() == true) {
                                                                        File[] files8 = files7[i7].listFiles();
                                                                        if (files8 != null) {
                                                                            for (int i8 = 0; i8 < files8.length; i8++) {
                                                                                // At the deepest level each entry gets one plain
                                                                                // delete with no further descent. A directory that
                                                                                // is still non-empty here is left behind, and so are
                                                                                // its ancestors.
                                                                                files8[i8].delete();
                                                                            }
                                                                            files7[i7].delete();
                                                                        }
                                                                    } else {
                                                                        files7[i7].delete();
                                                                    }
                                                                }
                                                            }
                                                            files6[i6].delete();
                                                        }
                                                    }
                                                    files5[i5].delete();
                                                }
                                            }
                                            files4[i4].delete();
                                        }
                                    }
                                    files3[i3].delete();
                                }
                            }
                            files2[i2].delete();
                        }
                    }
                    files1[i1].delete();
                }
            }
            // Second delete of the top-level entry, after its children have been removed by the
            // nested loops. For a directory the first attempt at the loop start fails, because it
            // is non-empty at that point.
            files[i].delete();
        }
        // The result comes from whether the root still exists, not from any delete return value.
        // Any leftover child keeps the root in place and yields false.
        file.delete();
        delRes = true;
        if(file.exists()){
            delRes = false;
        }
        return delRes;
    }

    //保存text文本文件,重名同名将做覆盖处理
    //返回保存的文件路径,失败返回""
    @UniJSMethod(uiThread = false)
    public String saveFileText(String wData, String filename) {
        // Overwrites by deleting any existing file and creating an empty one. createNewFile throws
        // IOException when the parent directory is missing, and the catch turns that into "".
        File f = new File(filename);
        try {
            if (f.exists()) {
                f.delete(); //删除重名同名文件(目录不用管)
            }
            f.createNewFile();
            if (!f.exists()) {
                return "";
            }
            // Returns the absolute path, so a relative filename comes back resolved against the
            // process working directory.
            filename = f.getAbsolutePath(); //返回当前文件的路径
            // Append mode on a file that was just created empty writes the same bytes as a fresh
            // write. FileWriter encodes with the platform default charset, which is UTF-8 on
            // Android.
            FileWriter wFileOutputStream = new FileWriter(filename, true);
            wFileOutputStream.write(wData);
            wFileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return filename;
    }

    //保存hexstr十六进制格式文件,可接收的格式:
    //                      字符串连续无空格断开(例:"7B107530")
    //                      字符串逗号格式断开(例:"7B,10,75,30")
    //                      字符串空格格式断开(例:"7B 10 75 30")
    //重名同名将做覆盖处理
    //返回保存的文件路径,失败返回""
    @UniJSMethod(uiThread = false)
    public String saveFileHexstr(String wData, String filename) {
        //自动去除hexstr中的空格和逗号
        File f = new File(filename);
        try {
            if (f.exists()) {
                f.delete(); //删除重名同名文件(目录不用管)
            }
            f.createNewFile();
            if (!f.exists()) {
                return "";
            }
            filename = f.getAbsolutePath(); //返回当前文件的路径
            FileOutputStream wFileOutputStream = new FileOutputStream(filename);
            // hexStringToBytes strips spaces and commas first, so "7B,10", "7B 10" and "7B10" all
            // produce the two bytes 0x7B 0x10. With an odd digit count, the last digit is dropped.
            byte[] wAp = hexStringToBytes(wData);
            wFileOutputStream.write(wAp);
            wFileOutputStream.flush();
            wFileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return filename;
    }

    //保存base64格式文件
    //重名同名将做覆盖处理
    //返回保存的文件路径,失败返回""
    @UniJSMethod(uiThread = false)
    public String saveFileBase64(String wData, String filename) {
        // Follows the same delete, create and resolve sequence as saveFileText, but writes raw
        // bytes through FileOutputStream, so no charset is involved.
        File f = new File(filename);
        try {
            if (f.exists()) {
                f.delete(); //删除重名同名文件(目录不用管)
            }
            f.createNewFile();
            if (!f.exists()) {
                return "";
            }
            filename = f.getAbsolutePath(); //返回当前文件的路径
            FileOutputStream wFileOutputStream = new FileOutputStream(filename);
            // The decoder accepts both the standard and the URL-safe alphabets, with or without
            // "=" padding. Output from readFileBase64, which is URL-safe and unpadded, can
            // therefore be saved back through this method.
            byte[] wAp=base64BinaryDecode(wData);//解码Base64String为二进制数据
            wFileOutputStream.write(wAp);
            wFileOutputStream.flush();
            wFileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return filename;
    }

    //保存二进制文件
    //重名同名将做覆盖处理
    //返回保存的文件路径,失败返回""
    @UniJSMethod(uiThread = false)
    public String saveBinaryFile(byte[] wData, String filename) {
        // Also used by the download worker to write a received body. The caller gets "" on any
        // IOException, including a missing parent directory.
        File f = new File(filename);
        try {
            if (f.exists()) {
                f.delete(); //删除重名同名文件(目录不用管)
            }
            f.createNewFile();
            if (!f.exists()) {
                return "";
            }
            filename = f.getAbsolutePath(); //返回当前文件的路径
            FileOutputStream wFileOutputStream = new FileOutputStream(filename);
            wFileOutputStream.write(wData);
            wFileOutputStream.flush();
            wFileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return filename;
    }

    //读取文件内容,返回字符串：0按UTF-8解码,1或3每两个字节(高位在前)组成一个字符,2每个字节直接转为一个字符,其它返回""
    @UniJSMethod(uiThread = false)
    public String readFileText(String filename, int formData) {
        // A missing file returns "" before anything is opened. The file's length, cast to int,
        // sizes one buffer, and the whole content is read in a single read call.
        File file = new File(filename);
        try {
            if(!file.exists()){
                return "";
            }
            filename = file.getAbsolutePath(); //返回当前文件的路径
            FileInputStream is = new FileInputStream(filename);
            int lenght = (int) file.length();
            byte[] bf = new byte[lenght];
            is.read(bf);
            is.close();
            // Decodes UTF-8 by inspecting the lead byte. A lead byte that gives 30 when shifted
            // right 3 starts a 4-byte form, 14 when shifted right 4 starts a 3-byte form, and 6
            // when shifted right 5 starts a 2-byte form; anything else is taken as one byte.
            // Example: E4 B8 AD has 0xE4>>4 = 14, and (0xE4&0xDF) keeps 4 in the low nibble to
            // give 0x4000, 0x38<<6 gives 0xE00, and 0x2D is added, for 0x4E2D '中'.
            if(formData == 0){
                //按UTF-8的首字节判断每个字符占用的字节数
                char[] cbfChars = new char[lenght];
                short mUniCode;
                int i,i2,i3;
                int addByte1,addByte2,addByte3;
                for (i = 0, i2 = 0, i3=0; i < lenght; i2++, i3++) {
                	addByte1 = (bf[i] < 0) ? bf[i] + 256 : bf[i];
                	if((addByte1 >> 3) == 30){
                		// The short cast keeps only 16 bits, so a 4-byte sequence yields a single
                		// char holding the low 16 bits, not a surrogate pair.
                		mUniCode =(short)( ((byte)(bf[i]&0xEF)<<18) + ((byte)(bf[i+1]&0x7F)<<12) + ((byte)(bf[i+2]&0x7F)<<6)  + (byte)(bf[i+3]&0x7F));
                        i += 4;
                	}else if((addByte1 >> 4) == 14){
                		mUniCode =(short)( ((byte)(bf[i]&0xDF)<<12) + ((byte)(bf[i+1]&0x7F)<<6) + (byte)(bf[i+2]&0x7F));
                        i += 3;
                	}else if((addByte1 >> 5) == 6){
                		// Two-byte example: C3 A9 gives (0xC3&0x1F)<<6 = 0xC0 plus (0xA9&0x7F) =
                		// 0x29, which is 0xE9 'é'.
                		mUniCode =(short)( ((byte)(bf[i]&0x1F)<<6) + (byte)(bf[i+1]&0x7F));
                        i += 2;
                	}else{
                		addByte1 = (bf[i]<0)?(bf[i]+256):bf[i];
                		mUniCode =(short)(addByte1);
                        i++;
                	}
                    cbfChars[i2] = (char) mUniCode;
                }
                // The char array was sized by byte count, which is an upper bound on the number of
                // decoded chars. i2 counts the chars actually produced, and substring trims the
                // unused tail.
                return String.valueOf(cbfChars).substring(0,i2);
            }
            // Reads big-endian 16-bit units. For example, bytes 4E 2D give (0x4E<<8)+0x2D =
            // 0x4E2D. The short cast discards the sign bits that a negative high byte spreads
            // above bit 15. With an odd length, the final byte becomes its own char 0x00NN.
            if((formData == 1)||(formData == 3)){
                //每两个字节组成一个字符,末尾单个字节单独成字符
                char[] cbfChars = new char[lenght];
                short mUniCode;
                int i,i2;
                for (i = 0, i2 = 0; i < lenght; i2++) {
                    if(lenght==(i+1)){
                        mUniCode = (short) (bf[i] & 0xFF);
                        i++;
                    }else{
                        mUniCode = (short) ((bf[i] << 8) + (bf[i + 1] & 0xFF));
                        i += 2;
                    }
                    cbfChars[i2] = (char) mUniCode;
                }
                return String.valueOf(cbfChars).substring(0,i2);
            }
            // Maps each byte 0..255 to the char with the same code, as Latin-1 does, so byte 0xE9
            // becomes 'é' and the string length equals the file length.
            if(formData == 2){
                //每个字节直接转换成一个字符
                char[] cbfChars = new char[lenght];
                for (int i = 0; i < lenght; i++) {
                    cbfChars[i] = (char) (bf[i] & 0xFF);
                }
                return String.valueOf(cbfChars);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // Reached only when formData is not 0, 1, 2 or 3.
        return "";
    }

    //读取文件内容,用于处理二进制文件,返回ASCII码的十六进制的字符串
    //formData = 0 返回无格式连续字符串，formData = 1 返回以逗号隔开的字符串，formData = 2 返回以空格隔开的字符串
    @UniJSMethod(uiThread = false)
    public String readFileHexstr(String filename, int formData) {
        File file = new File(filename);
        try {
            if (!file.exists()) {
                return "";
            }
            filename = file.getAbsolutePath(); //返回当前文件的路径
            FileInputStream fis = new FileInputStream(filename);
            int lenght = (int) file.length();
            byte[] bf = new byte[lenght];
            fis.read(bf);
            fis.close();
            // Output is lowercase, two digits per byte. For example, bytes 7B 0A give "7b0a" with
            // format 0, "7b,0a" with format 1 and "7b 0a" with format 2.
            return bytesToHexString(bf,formData);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    //读取文件内容,用于处理二进制文件,返回BASE64字符串(RFC4648 URL安全字母表,不带"="填充)
    @UniJSMethod(uiThread = false)
    public String readFileBase64(String filename) {
        File file = new File(filename);
        try {
            if (!file.exists()) {
                return "";
            }
            filename = file.getAbsolutePath(); //返回当前文件的路径
            FileInputStream fis = new FileInputStream(filename);
            int lenght = (int) file.length();
            byte[] bf = new byte[lenght];
            fis.read(bf);
            fis.close();
            // true selects the URL-safe alphabet ("-" and "_") and removes the "=" padding from
            // the end.
            return base64BinaryEncode(bf,true);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    //读取文件内容,用于处理二进制文件,返回二进制数据,文件不存在或出错返回空数组
    @UniJSMethod(uiThread = false)
    public byte[] readFileBinary(String filename) {
        File file = new File(filename);
        try {
            if (!file.exists()) {
                // Both a missing file and a read error return a zero-length array, so callers such
                // as the upload worker cannot tell these apart from an empty file.
                return new byte[0];
            }
            filename = file.getAbsolutePath(); //返回当前文件的路径
            FileInputStream fis = new FileInputStream(filename);
            int lenght = (int) file.length();
            byte[] bf = new byte[lenght];
            fis.read(bf);
            fis.close();
            return bf;
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    //复制文件
    @UniJSMethod(uiThread = false)
    public boolean copyFile(String Remot, String filename){
        boolean wres = false;
        int wLen,wBytes;
        File wNew = new File(filename);
        File wOri = new File(Remot);
        try {
            // Comparing canonical paths catches the same file reached through relative parts or
            // "..". Without this check, the delete just below would remove the source before it is
            // read.
            if (wNew.getCanonicalPath().equals(wOri.getCanonicalPath())) {
                return wOri.exists(); //同一路径,文件已在原处
            }
            if (wNew.exists()) {
                wNew.delete(); //删除重名同名文件(目录不用管)
            }
            // Creates an empty destination first, so the exists() test catches a path that cannot
            // be created before any reading starts.
            wNew.createNewFile();
            if (!wNew.exists()) {
                return false;
            }
            // The source is held in memory in one buffer sized by its length cast to int. A
            // missing source has length 0, and the FileInputStream constructor then throws
            // FileNotFoundException, so the method returns false after the empty destination has
            // already been created.
            wLen = (int)wOri.length();
            FileInputStream wFileInputStream = new FileInputStream(Remot);
            byte[] bytes = new byte[wLen];
            wFileInputStream.read(bytes);
            wFileInputStream.close();

            FileOutputStream wFileOutputStream = new FileOutputStream(filename);
            wFileOutputStream.write(bytes, 0, wLen);
            wFileOutputStream.flush();
            wFileOutputStream.close();

            // Success means the destination length equals the source length read earlier. A copy
            // of the right size with different content is not detected.
            wBytes = (int)wNew.length();
            wres = (wBytes == wLen);

         } catch (IOException e) {
            e.printStackTrace();
            wres = false;
         }
        return wres;
    }

    //移动文件(重名覆盖)
    @UniJSMethod(uiThread = false)
    public boolean moveFile(String Remot, String filename){
        boolean wres = false;
        int wLen,wBytes;
        File wNew = new File(filename);
        File wOri = new File(Remot);
        try {
            // Same canonical-path guard as copyFile, so moving a file onto itself reports whether
            // it exists and touches nothing.
            if (wNew.getCanonicalPath().equals(wOri.getCanonicalPath())) {
                return wOri.exists(); //同一路径,文件已在原处
            }
            if (wNew.exists()) {
                wNew.delete(); //删除重名同名文件(目录不用管)
            }
            wNew.createNewFile();
            if (!wNew.exists()) {
                return false;
            }
            wLen = (int)wOri.length();
            FileInputStream wFileInputStream = new FileInputStream(Remot);
            byte[] bytes = new byte[wLen];
            wFileInputStream.read(bytes);
            wFileInputStream.close();

            FileOutputStream wFileOutputStream = new FileOutputStream(filename);
            wFileOutputStream.write(bytes, 0, wLen);
            wFileOutputStream.flush();
            wFileOutputStream.close();

            wBytes = (int)wNew.length();
            wres = false;
            // The source is deleted only after the destination reaches the source's length, so a
            // short write leaves the original in place and returns false.
            if(wBytes == wLen){
                wOri.delete();
                wres = true;
            }
         } catch (IOException e) {
            e.printStackTrace();
            wres = false;
         }
        return wres;
    }

    //删除文件
    @UniJSMethod(uiThread = false)
    public boolean deleteFile(String filename) {
        // A path that does not exist counts as deleted. The result comes from the existence check
        // after the attempt, so a non-empty directory, which File.delete cannot remove, reports
        // false.
        boolean delRes = false;
        File file = new File(filename);
        if(file.exists()){
            file.delete();
        }
        delRes = true;
        if(file.exists()){
            delRes = false;
        }
        return delRes;
    }

    //获取文件最新修改时间,返回毫秒数
    //若文件目录不正确或文件不存在返回""
    @UniJSMethod(uiThread = false)
    public String getFileModifiedTime(String filename) {
        File file = new File(filename);
        if(!file.exists()){
            return "";
        }
        // lastModified gives milliseconds since the Unix epoch, and it is returned as a decimal
        // string. A missing path gives "".
        return String.valueOf(file.lastModified());
    }

    //获取文件大小,返回字节数
    //若文件目录不正确或文件不存在返回-1
    @UniJSMethod(uiThread = false)
    public long getFileSize(String filename) {
        // -1 marks a missing path, which cannot be confused with a real length of zero.
        long filesize = -1;
        File file = new File(filename);
        if(!file.exists()){
            return filesize;
        }
        return file.length();
    }

    //文件绝对路径转化成URL
    @UniJSMethod(uiThread = false)
    public String filePathToUrl(String filename) {
        String url = "";
        File file = new File(filename);
        if(!file.exists()){
            return "";
        }
        try {
            // toURI percent-encodes characters that are not allowed in a URI, so "/sdcard/a b.txt"
            // becomes "file:/sdcard/a%20b.txt". The existence check above means only existing
            // paths reach this line.
            url = file.toURI().toURL().toString();// URI路径转URL路径，就是本地URL路径
        }catch(MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
        return url;
    }

    //列举一层目录下的文件或文件夹,返回其各自完整路径,每个后面加逗号,目录不存在则返回""
    //enumfile=2仅文件,1仅文件夹,其它为文件和文件夹混合
    @UniJSMethod(uiThread = false)
    public String enumFile(String filepath,int enumfile) {
        // Each matching entry's absolute path is followed by a comma, including the last one. A
        // directory holding a.txt and sub gives "/p/a.txt,/p/sub," with mode 0, in the order
        // listFiles returns them.
        String enumDir = "";
        File file = new File(filepath);
        if((!file.exists())||!file.isDirectory()){
            return "";
        }
        File[] files = file.listFiles();
        if(files==null){
            return "";
        }
        for(int i1=0;i1<files.length;i1++){
            if(enumfile == 2 ){
                if(files[i1].isFile()){
                    enumDir = enumDir + files[i1].getAbsolutePath() + ",";
                }
            }else if(enumfile == 1){
                if(files[i1].isDirectory()){
                    enumDir = enumDir + files[i1].getAbsolutePath() + ",";
                }
            }else{
                enumDir = enumDir + files[i1].getAbsolutePath() + ",";
            }
        }
        return enumDir;
    }

    //获取文件MD5
    //成功返回json{status:'success',fileMD5}
    //出错返回json{status:'fail',errMsg}
    @UniJSMethod(uiThread = false)
    public void getFileMD5(String filepath,UniJSCallback callBackFileMd5){
        // Returns at once. The digest is computed on a new thread, and the callback is invoked
        // once from that thread with success or fail.
        Runnable thisRunnable = new getFileMd5Runnable(filepath,callBackFileMd5);
        Thread thisThread = new Thread(thisRunnable);
        thisThread.start();
    }
    /**
     * Captures the path and callback so run() can use them after getFileMD5 has returned.
     */
    class getFileMd5Runnable implements Runnable{

        public String filePath;
        public UniJSCallback callBackRes;
        public getFileMd5Runnable (String filepath,UniJSCallback callBackFileMd5){
            this.filePath = filepath;
            this.callBackRes = callBackFileMd5;
        }

        @Override
        public void run(){
            // A missing file is reported as fail with a fixed English message, and no stream is
            // opened.
            File file = new File(filePath);
            if(!file.exists()){
                JSONObject ApplyRes = new JSONObject();
                try{
                    ApplyRes.put("status","fail");
                    ApplyRes.put("errMsg", "The path is incorrect. The file to be calculated does not exist!!!");
                    callBackRes.invoke(ApplyRes);
                }catch (Exception e) {
                     e.printStackTrace();
                }
                return;
            }
            StringBuffer s=null;
            try{
                char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                    'a', 'b', 'c', 'd', 'e', 'f' };
                FileInputStream in = new FileInputStream(file);
                FileChannel ch = in.getChannel();
                //把内存映射文件的内容装入内存
                long byteLen = ch.size();
                // FileChannel.map accepts at most Integer.MAX_VALUE bytes per mapping, so the file
                // is split into that many chunks. For example, 3,000,000,000 bytes give 2 chunks
                // of 2,147,483,647 and 852,516,353 bytes. An empty file gives 0 chunks and the MD5
                // of no input.
                int byteNum = (int) Math.ceil(byteLen/(double)Integer.MAX_VALUE);//按Integer.MAX_VALUE字节分割的块数
                MappedByteBuffer map[] = new MappedByteBuffer[byteNum];
                //分块映射文件
                long preLen = 0,curLen = (long)(1024.0d*1024*1024*2-1);
                for(int i=0;i<byteNum;i++){
                     // curLen is the smaller of the remaining bytes and 2^31-1. preLen advances by
                     // that amount, so the chunks are contiguous and together cover the whole
                     // file.
                     curLen = (byteLen-preLen>=(long)(1024.0*1024.0*1024.0*2-1))?(long)(1024.0*1024.0*1024.0*2-1):(byteLen-preLen);
                     map[i] = ch.map(FileChannel.MapMode.READ_ONLY, preLen, curLen);
                     preLen += curLen;
                }
                //分块计算MD5
                MessageDigest mdt = MessageDigest.getInstance("MD5");
                for(int j=0;j<byteNum;j++){
                    // update(ByteBuffer) reads each mapped buffer from its position to its limit,
                    // in file order. The chunks add up to the same digest as reading the file in
                    // one pass.
                    mdt.update(map[j]);
                }
                in.close();
                byte[] md = mdt.digest();
                int j = md.length;
                char str[] = new char[j * 2];
                int k = 0;
                for (int i = 0; i < j; i++) {
                     byte byte0 = md[i];
                     // The unsigned shift followed by &0xf isolates the high nibble even when the
                     // byte is negative. For example, byte 0xA5 yields 'a' then '5', and the 16
                     // digest bytes become 32 lowercase hex characters.
                     str[k++] = hexChars[(byte0 >>> 4) & 0xf];//高序4位
                     str[k++] = hexChars[byte0 & 0xf];//低序4位
                }
                s = new StringBuffer(md.length*2);
                for (int i = 0; i < md.length; i++) {
                    s.append(str[2*i]);
                    s.append(str[2*i+1]);
                }
            }catch (Exception e) {
                 e.printStackTrace();
                 JSONObject ApplyRes = new JSONObject();
                 ApplyRes.put("status","fail");
                 ApplyRes.put("errMsg", e.toString());
                 callBackRes.invoke(ApplyRes);
                 return;
            }
            String fileMD5 = s.toString();
            JSONObject ApplyRes = new JSONObject();
            ApplyRes.put("status","success");
            ApplyRes.put("fileMD5", fileMD5);
            callBackRes.invoke(ApplyRes);
        }
    }

    //搜索文件
    //返回搜索到的文件总个数
    //搜索开始，返回json{status:'start',mateNum,scanNum,fileType,nameContain}
    //搜索过程中，返回json{status:'scan',mateNum,scanNum,absolutPath:scanFilePath}
    //搜索到一个文件，返回json{status:'mate',mateNum,scanNum,absolutPath:filePath}
    //搜索结束，返回json{status:'finish',mateNum,scanNum}
    @UniJSMethod(uiThread = false)
    public int searchFile(String searchPathRootDir,boolean keepSearchSubDir,String fileTypes,String fileNamesContain,UniJSCallback callBackRes){
        // "".split returns one empty element, so empty input is turned into a zero-length array
        // explicitly. Non-empty lists are lowercased and split on commas, so "JPG,Png" becomes
        // ["jpg","png"].
        String[] fileTypeArrayLC;
        if(fileNamesContain.length()<1){
            fileTypeArrayLC = new String[0];
        }else{
            fileTypeArrayLC = fileNamesContain.toLowerCase().split("[,]");
        }
        String[] fileTypeArray;
        if(fileTypes.length()<1){
            fileTypeArray = new String[0];
        }else{
            fileTypeArray = fileTypes.toLowerCase().split("[,]");
        }
        int fileTypeArrayLCLen = fileTypeArrayLC.length;
        int fileTypeArrayLen = fileTypeArray.length;
        // Used as a FIFO queue. Subdirectories are appended at the end and taken from the front,
        // so directories are visited breadth-first, starting with the root.
        List<String> ListSearch =new ArrayList<String>();
        JSONObject ApplyRes = new JSONObject();
        int mateNum = 0;
        int scanNum = 0;
        //搜索开始
        ApplyRes.put("status","start");
        ApplyRes.put("mateNum", mateNum);
        ApplyRes.put("scanNum", scanNum);
        ApplyRes.put("fileType", fileTypes);
        ApplyRes.put("nameContain", fileNamesContain);
        // invokeAndKeepAlive keeps the callback usable, so the same JS function receives the
        // start, scan, mate and finish events in turn.
        callBackRes.invokeAndKeepAlive(ApplyRes);
        ListSearch.add(searchPathRootDir);
        while(ListSearch.size()>0){
            searchPathRootDir = ListSearch.get(0);
            ListSearch.remove(0);//取出第一个
            // Subdirectories are queued before this directory's files are scanned. When
            // keepSearchSubDir is false, nothing is queued and only the root directory is
            // searched.
            if(keepSearchSubDir == true){
                //将根目录下的子目录加入搜索列表
                String[] subDirArray = searchFileEnum(searchPathRootDir,1);
                for(int i0=0;i0<subDirArray.length;i0++){
                    ListSearch.add(subDirArray[i0]);
                }
            }
            //获取该目录下所有文件列表
            String[] fileList = searchFileEnum(searchPathRootDir,2);
            //进行文件判断搜索比对
            for(int i1=0;i1<fileList.length;i1++){
                scanNum++;
                String filePath = fileList[i1];
                //扫描过程返回扫描进度(每个目录内每100个文件返回一次)，返回json{status:'scan',mateNum,scanNum,absolutPath:scanFilePath}
                if((i1%100)==0){
                    JSONObject ApplyRes0 = new JSONObject();
                    ApplyRes0.put("status","scan");
                    ApplyRes0.put("mateNum", mateNum);
                    ApplyRes0.put("scanNum", scanNum);
                    ApplyRes0.put("absolutPath", filePath);
                    callBackRes.invokeAndKeepAlive(ApplyRes0);
                }
                //搜索到文件返回json{status:'mate',mateNum,scanNum,absolutPath:filePath}
                //类型或名称为空或"*"时匹配所有文件
                if(("*".contains(fileTypes)==true)||("*".contains(fileNamesContain)==true)){
                    mateNum++;//搜索到文件数累计加1
                    JSONObject ApplyRes2 = new JSONObject();
                    ApplyRes2.put("status","mate");
                    ApplyRes2.put("mateNum", mateNum);
                    ApplyRes2.put("scanNum", scanNum);
                    ApplyRes2.put("absolutPath", filePath);
                    callBackRes.invokeAndKeepAlive(ApplyRes2);
                    continue;
                }
                boolean filePathIsMate = false;
                // The extension is the text after the last "." in the path, with a "." put in
                // front. Each type is tested with contains, so for "/d/x.JPG" the types "jpg",
                // ".jpg" and "jp" all match ".jpg".
                if((fileTypeArrayLen!=0)&&((filePath.split("[.]")).length>1)){
                    String[] fPPName = filePath.split("[.]");
                    String filePathExt = "."+fPPName[fPPName.length-1];
                    for(int i2=0;i2<fileTypeArrayLen;i2++){
                        // Every type that matches adds one to mateNum and sends its own mate
                        // event. With types "jpg,.jpg", one .jpg file counts twice.
                        if(filePathExt.toLowerCase().contains(fileTypeArray[i2])==true){
                            //每匹配一个类型返回一次
                            mateNum++;//搜索到文件数累计加1
                            JSONObject ApplyRes2 = new JSONObject();
                            ApplyRes2.put("status","mate");
                            ApplyRes2.put("mateNum", mateNum);
                            ApplyRes2.put("scanNum", scanNum);
                            ApplyRes2.put("absolutPath", filePath);
                            callBackRes.invokeAndKeepAlive(ApplyRes2);
                            filePathIsMate = true;
                        }
                    }
                    // A file matched by type skips the name test, so it is not counted again for
                    // its name.
                    if(filePathIsMate == true){
                        continue;
                    }
                }
                // The name test takes the last "/" segment, lowercased, and checks each keyword
                // with contains. As with types, each keyword that matches counts and reports
                // separately.
                if(fileTypeArrayLCLen!=0){
                    String[] fPPName = filePath.split("[/]");
                    if(fPPName.length>1){
                        String filePathName = fPPName[fPPName.length-1].toLowerCase();
                        for(int i2=0;i2<fileTypeArrayLCLen;i2++){
                            if((filePathName.length()>=fileTypeArrayLC[i2].length())&&(filePathName.contains(fileTypeArrayLC[i2])==true)){
                                mateNum++;//搜索到文件数累计加1
                                JSONObject ApplyRes2 = new JSONObject();
                                ApplyRes2.put("status","mate");
                                ApplyRes2.put("mateNum", mateNum);
                                ApplyRes2.put("scanNum", scanNum);
                                ApplyRes2.put("absolutPath", filePath);
                                callBackRes.invokeAndKeepAlive(ApplyRes2);
                             }
                         }
                    }
                }
            }
        }
        JSONObject ApplyRes3 = new JSONObject();
        //搜索结束，返回json{status:'finish',mateNum,scanNum}
        ApplyRes3.put("status","finish");
        ApplyRes3.put("mateNum", mateNum);
        ApplyRes3.put("scanNum", scanNum);
        // The finish event is sent, and the return value gives the same mateNum to a caller that
        // waited for the synchronous search to end.
        callBackRes.invokeAndKeepAlive(ApplyRes3);
        return mateNum;
    }

    /**
     * Lists one level of a directory. Mode 1 returns subdirectories with a "/" appended, mode 2
     * returns only files, and any other mode returns both. A missing path, a plain file or an
     * unlistable directory yields an empty array.
     */
    private String[] searchFileEnum(String filepath,int enumfile) {
        String[] enumDir = new String[0];
        File file = new File(filepath);
        if((!file.exists())||!file.isDirectory()){
            return enumDir;
        }
        List<String> ListSearch =new ArrayList<String>();
        File[] files = file.listFiles();
        if(files==null){
            return enumDir;
        }
        for(int i1=0;i1<files.length;i1++){
            if(enumfile == 2 ){
                if(files[i1].isFile()){
                    ListSearch.add(files[i1].getAbsolutePath());
                }
            }else if(enumfile == 1){
                if(files[i1].isDirectory()){
                    ListSearch.add(files[i1].getAbsolutePath()+"/");
                }
            }else{
                ListSearch.add(files[i1].getAbsolutePath());
            }
        }
        // Copies the list into an array of exactly ListSearch.size() entries, so callers can loop
        // over length without null slots.
        String[] enumDirBack = new String[ListSearch.size()];
        for(int i2=0;i2<ListSearch.size();i2++){
            enumDirBack[i2] = ListSearch.get(i2);
        }
        return enumDirBack;
    }
    @UniJSMethod(uiThread = false)
    public void searchFileAsync(String searchPathRootDir,boolean keepSearchSubDir,String fileTypes,String fileNamesContain,UniJSCallback callBackRes){
        // Same search as searchFile, but on a new thread. The call returns nothing, so the final
        // count is available only from the finish event's mateNum.
        Runnable thisRunnable = new searchFileRunnable(searchPathRootDir,keepSearchSubDir,fileTypes,fileNamesContain,callBackRes);
        Thread thisThread = new Thread(thisRunnable);
        thisThread.start();
    }
    /**
     * Fields hold the arguments for the worker thread. isInfinite carries keepSearchSubDir, and
     * onPath carries the starting directory.
     */
    class searchFileRunnable implements Runnable{
        public String onPath;
        public String fileType;
        public String nameContain;
        public boolean isInfinite;
        public UniJSCallback callBackRes;
        public searchFileRunnable (String searchPathRootDir,boolean keepSearchSubDir,String fileTypes,String fileNamesContain,UniJSCallback callBackRes){
            this.onPath = searchPathRootDir;
            this.fileType = fileTypes;
            this.nameContain = fileNamesContain;
            this.isInfinite = keepSearchSubDir;
            this.callBackRes = callBackRes;
        }

        @Override
        public void run(){
            // The body from here on repeats searchFile's algorithm line for line, so the two must
            // be kept in step if the synchronous and asynchronous searches are to give the same
            // events and counts.
            String searchPathRootDir = this.onPath;
            boolean keepSearchSubDir = this.isInfinite;
            String fileTypes = this.fileType;
            String fileNamesContain = this.nameContain;
            String[] fileTypeArrayLC;
            if(fileNamesContain.length()<1){
                fileTypeArrayLC = new String[0];
            }else{
                fileTypeArrayLC = fileNamesContain.toLowerCase().split("[,]");
            }
            String[] fileTypeArray;
            if(fileTypes.length()<1){
                fileTypeArray = new String[0];
            }else{
                fileTypeArray = fileTypes.toLowerCase().split("[,]");
            }
            int fileTypeArrayLCLen = fileTypeArrayLC.length;
            int fileTypeArrayLen = fileTypeArray.length;
            List<String> ListSearch =new ArrayList<String>();
            JSONObject ApplyRes = new JSONObject();
            int mateNum = 0;
            int scanNum = 0;
            //搜索开始
            ApplyRes.put("status","start");
            ApplyRes.put("mateNum", mateNum);
            ApplyRes.put("scanNum", scanNum);
            ApplyRes.put("fileType", fileTypes);
            ApplyRes.put("nameContain", fileNamesContain);
            callBackRes.invokeAndKeepAlive(ApplyRes);
            ListSearch.add(searchPathRootDir);
            // The breadth-first queue works as in searchFile: the front entry is taken, and its
            // subdirectories are appended only when isInfinite was true.
            while(ListSearch.size()>0){
                searchPathRootDir = ListSearch.get(0);
                ListSearch.remove(0);//取出第一个
                if(keepSearchSubDir == true){
                    //将根目录下的子目录加入搜索列表
                    String[] subDirArray = searchFileEnum(searchPathRootDir,1);
                    for(int i0=0;i0<subDirArray.length;i0++){
                        ListSearch.add(subDirArray[i0]);
                    }
                }
                //获取该目录下所有文件列表
                String[] fileList = searchFileEnum(searchPathRootDir,2);
                //进行文件判断搜索比对
                for(int i1=0;i1<fileList.length;i1++){
                    scanNum++;
                    String filePath = fileList[i1];
                    //扫描过程返回扫描进度(每个目录内每100个文件返回一次)，返回json{status:'scan',mateNum,scanNum,absolutPath:scanFilePath}
                    if((i1%100)==0){
                        JSONObject ApplyRes0 = new JSONObject();
                        ApplyRes0.put("status","scan");
                        ApplyRes0.put("mateNum", mateNum);
                        ApplyRes0.put("scanNum", scanNum);
                        ApplyRes0.put("absolutPath", filePath);
                        callBackRes.invokeAndKeepAlive(ApplyRes0);
                    }
                    //搜索到文件返回json{status:'mate',mateNum,scanNum,absolutPath:filePath}
                    //类型或名称为空或"*"时匹配所有文件
                    if(("*".contains(fileTypes)==true)||("*".contains(fileNamesContain)==true)){
                        mateNum++;//搜索到文件数累计加1
                        JSONObject ApplyRes2 = new JSONObject();
                        ApplyRes2.put("status","mate");
                        ApplyRes2.put("mateNum", mateNum);
                        ApplyRes2.put("scanNum", scanNum);
                        ApplyRes2.put("absolutPath", filePath);
                        callBackRes.invokeAndKeepAlive(ApplyRes2);
                        continue;
                    }
                    boolean filePathIsMate = false;
                    if((fileTypeArrayLen!=0)&&((filePath.split("[.]")).length>1)){
                        String[] fPPName = filePath.split("[.]");
                        String filePathExt = "."+fPPName[fPPName.length-1];
                        for(int i2=0;i2<fileTypeArrayLen;i2++){
                            // Matching is a substring test against the lowercased extension, and
                            // every type that matches adds one to mateNum.
                            if(filePathExt.toLowerCase().contains(fileTypeArray[i2])==true){
                                //每匹配一个类型返回一次
                                mateNum++;//搜索到文件数累计加1
                                JSONObject ApplyRes2 = new JSONObject();
                                ApplyRes2.put("status","mate");
                                ApplyRes2.put("mateNum", mateNum);
                                ApplyRes2.put("scanNum", scanNum);
                                ApplyRes2.put("absolutPath", filePath);
                                callBackRes.invokeAndKeepAlive(ApplyRes2);
                                filePathIsMate = true;
                            }
                        }
                        if(filePathIsMate == true){
                            continue;
                        }
                    }
                    if(fileTypeArrayLCLen!=0){
                        String[] fPPName = filePath.split("[/]");
                        if(fPPName.length>1){
                            String filePathName = fPPName[fPPName.length-1].toLowerCase();
                            for(int i2=0;i2<fileTypeArrayLCLen;i2++){
                                // The keyword test uses the lowercased last path segment, and
                                // every keyword that matches emits its own mate event.
                                if((filePathName.length()>=fileTypeArrayLC[i2].length())&&(filePathName.contains(fileTypeArrayLC[i2])==true)){
                                    mateNum++;//搜索到文件数累计加1
                                    JSONObject ApplyRes2 = new JSONObject();
                                    ApplyRes2.put("status","mate");
                                    ApplyRes2.put("mateNum", mateNum);
                                    ApplyRes2.put("scanNum", scanNum);
                                    ApplyRes2.put("absolutPath", filePath);
                                    callBackRes.invokeAndKeepAlive(ApplyRes2);
                                 }
                             }
                        }
                    }
                }
            }
            JSONObject ApplyRes3 = new JSONObject();
            //搜索结束，返回json{status:'finish',mateNum,scanNum}
            ApplyRes3.put("status","finish");
            ApplyRes3.put("mateNum", mateNum);
            ApplyRes3.put("scanNum", scanNum);
            callBackRes.invokeAndKeepAlive(ApplyRes3);
        }
    }
    
    //APP下发HTTP下载文件(GET方法):
    //手机端开启下载并开始连接,返回json{status:'connect',prog:'null',size:'null'}
    //文件开始下载,返回json{status:'start',prog:0,size:downSize}
    //文件下载中,返回json{status:'download',prog:downProg,size:downSize}
    //下载结束,返回json{status:'finish',prog:downProg,size:downSize}
    @UniJSMethod(uiThread = false)
	public void downFile(String httpUrl,String httpSavePath,int httpTimeout,UniJSCallback callBackStatus,JSONObject httpHeaderProperty) {
        // Starts the download on a new thread and returns at once. Events arrive in the order
        // connect, start, zero or more download events, then finish.
        Runnable thisRunnable = new downFilesHttpGet(httpUrl,httpSavePath,httpTimeout,callBackStatus,httpHeaderProperty);
        Thread thisThread = new Thread(thisRunnable);
        thisThread.start();
    }
    /**
     * Carries the URL, save path, timeout, headers and callback into the worker thread.
     */
    class downFilesHttpGet implements Runnable{
        public String httpUrl;
        public String httpSavePath;
        public int httpTimeout;
        public JSONObject requestHeader;
        public UniJSCallback callBackStatus;
        public downFilesHttpGet (String httpUrl,String httpSavePath,int httpTimeout,UniJSCallback callBackStatus,JSONObject requestHeader){
            this.httpUrl = httpUrl;
            this.httpSavePath = httpSavePath;
            this.httpTimeout = httpTimeout;
            this.requestHeader = requestHeader;
            this.callBackStatus = callBackStatus;
        }

        @Override
        public void run(){
            // Each read asks for up to 4 KB, so a download event is sent roughly every 4 KB
            // received.
            int bufferSize = 1024*4;
            InputStream inputStream = null;
            URL url = null;
            try{
                url = new URL(httpUrl);
            }catch(MalformedURLException e){
                e.printStackTrace();
                // An unparsable URL ends the task with finish, prog 0 and size -1, and nothing is
                // opened or saved.
                invokeFailedFinish(callBackStatus,"prog","size");//地址无效,下载结束
                return;
            }
            HttpURLConnection urlConn = null;
            try{
                urlConn = (HttpURLConnection) url.openConnection();
            }
            catch(IOException e){
                e.printStackTrace();
            }
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            try{
                urlConn.setRequestMethod("GET");//设置请求方法为GET
            }catch(ProtocolException e){
                e.printStackTrace();
            }
            // HttpURLConnection follows redirects only within the same protocol, so a redirect
            // from http to https is not followed automatically.
            urlConn.setInstanceFollowRedirects(true);
            //设置超时时间
            urlConn.setReadTimeout(httpTimeout);
            urlConn.setConnectTimeout(httpTimeout);
            //请求头属性,键名中的"_"替换为"-"
            if((requestHeader!=null)&&(!requestHeader.isEmpty())){
                for(Map.Entry<String,Object> headerSet : requestHeader.entrySet()){
                    String headerName = headerSet.getKey().replace("_","-");
                    String headerValue = headerSet.getValue().toString();
                    urlConn.setRequestProperty(headerName, headerValue);
                }
            }else{
                // These defaults are applied only when no header object is given or it is empty.
                urlConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                urlConn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
                urlConn.setRequestProperty("Charset", "UTF-8");
                urlConn.setRequestProperty("Accept","*/*");
            }
            //开始连接并下载数据流
            int progFile,responseCode;
            // Every event is guarded by a null check, so a null callback runs the download
            // silently.
            if(callBackStatus!=null){
                JSONObject connProg = new JSONObject();
                //手机端开启下载并开始连接
                connProg.put("status","connect");
                connProg.put("prog","null");
                connProg.put("size","null");
                //返回下载信息
                callBackStatus.invokeAndKeepAlive(connProg);
            }
            try{
                urlConn.connect();
                responseCode = urlConn.getResponseCode();// 获取响应码
            }catch(IOException e){
                e.printStackTrace();
                // A failed connect or response read becomes code 0. The body is then skipped, and
                // the task goes straight to the finish event.
                responseCode = 0;
            }
            progFile = 0;
            // getContentLength is -1 when the server sends no length or the length does not fit in
            // an int. That value is passed through as size.
            int encodingLenght=urlConn.getContentLength();
            // Only status 200 downloads a body. Other codes, such as 404, lead to finish with prog
            // 0 and no file written.
            if(responseCode==HttpURLConnection.HTTP_OK){
                byte b[] = new byte[bufferSize];
                if(callBackStatus!=null){
                    JSONObject connProg = new JSONObject();
                    //文件开始下载
                    connProg.put("status","start");
                    connProg.put("prog",0);
                    connProg.put("size",encodingLenght);
                    //返回下载信息
                    callBackStatus.invokeAndKeepAlive(connProg);
                }
                try{
                    inputStream = urlConn.getInputStream();   //得到读取的内容(流）
                }
                catch(IOException e){
                    e.printStackTrace();
                }
                // The whole body is collected in memory and written to disk only after the stream
                // ends.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                int readBlockLen = 0;
                while (true) {
                    try {
                        readBlockLen = inputStream.read(b);
                        if(readBlockLen==-1){
                            try{
                                inputStream.close();
                            }catch(IOException e){
                                e.printStackTrace();
                            }
                            break;
                        }
                    }catch(IOException ee){
                        ee.printStackTrace();
                        // Setting the code to 0 here stops the save below, while finish still
                        // reports the bytes received up to the failure.
                        responseCode = 0; //读取出错或超时,结束下载且不保存文件
                        break;
                    }
                    os.write(b, 0, readBlockLen);
                    progFile += readBlockLen;
                    if(callBackStatus!=null){
                        JSONObject connProg = new JSONObject();
                        //文件下载进度
                        connProg.put("status","download");
                        connProg.put("prog",progFile);
                        connProg.put("size",encodingLenght);
                        //返回下载信息
                        callBackStatus.invokeAndKeepAlive(connProg);
                    }
                }
                // 将内容写到指定文件里
                if(responseCode==HttpURLConnection.HTTP_OK){
                    // saveBinaryFile overwrites any existing file. Its "" failure result is not
                    // reported, so finish looks the same whether or not the file was saved.
                    saveBinaryFile(os.toByteArray(),httpSavePath);
                }

            }
            // Sent on every path after the URL parses, carrying the final byte count and the
            // server's content length.
            if(callBackStatus!=null){
                JSONObject connProg = new JSONObject();
                //下载结束
                connProg.put("status","finish");
                connProg.put("prog",progFile);
                connProg.put("size",encodingLenght);
                //返回下载信息
                callBackStatus.invokeAndKeepAlive(connProg);
            }
        }
    }
    
    //传输未能进行时(地址无效或连接失败)结束,返回json{status:'finish',进度:0,大小:-1}
    private static void invokeFailedFinish(UniJSCallback callBackStatus,String progKey,String sizeKey){
        // The callers pass the key names, so the download reports prog and size, while the upload
        // reports downloadProg and downloadSize to match its own finish event.
        if(callBackStatus!=null){
            JSONObject connProg = new JSONObject();
            connProg.put("status","finish");
            connProg.put(progKey,0);
            connProg.put(sizeKey,-1);
            callBackStatus.invokeAndKeepAlive(connProg);
        }
    }

    //手机HTTP向服务器上传文件(POST方法):
    //手机端开启上传并开始连接,返回json{status:'connect',uploadProg:0,uploadSize:uploadSize}
    //文件开始上传,返回json{status:'start',uploadProg:0,uploadSize:uploadSize}
    //文件上传中,返回json{status:'upload',uploadProg:uploadProg,uploadSize:uploadSize}
    //读取响应中,返回json{status:'download',downloadProg:downProg,downloadSize:downSize}
    //上传结束,返回json{status:'finish',downloadProg:downProg,downloadSize:downSize}
    @UniJSMethod(uiThread = false)
	public void uploadFile(String httpUrl,String filePath,int httpTimeout,UniJSCallback callBackStatus,JSONObject httpHeaderProperty) {
        // Starts the upload on a new thread and returns at once. Events arrive in the order
        // connect, start, upload events, download events for the response body, then finish.
        Runnable thisRunnable = new uploadFilesHttpPost(httpUrl,filePath,httpTimeout,callBackStatus,httpHeaderProperty);
        Thread thisThread = new Thread(thisRunnable);
        thisThread.start();
    }
    /**
     * Carries the upload arguments into the worker thread. httpFilePath names the file whose bytes
     * become the request body.
     */
    class uploadFilesHttpPost implements Runnable{
        public String httpUrl;
        public String httpFilePath;
        public int httpTimeout;
        public JSONObject requestHeader;
        public UniJSCallback callBackStatus;
        public uploadFilesHttpPost (String httpUrl,String httpFilePath,int httpTimeout,UniJSCallback callBackStatus,JSONObject requestHeader){
            this.httpUrl = httpUrl;
            this.httpFilePath = httpFilePath;
            this.httpTimeout = httpTimeout;
            this.requestHeader = requestHeader;
            this.callBackStatus = callBackStatus;
        }

        @Override
        public void run(){
            InputStream inputStream = null;
            URL url = null;
            try{
                url = new URL(httpUrl);
            }catch(MalformedURLException e){
                e.printStackTrace();
                // An unparsable URL ends the task with finish, downloadProg 0 and downloadSize -1.
                invokeFailedFinish(callBackStatus,"downloadProg","downloadSize");//地址无效,上传结束
                return;
            }
            HttpURLConnection urlConn = null;
            try{
                urlConn = (HttpURLConnection) url.openConnection();
            }catch(IOException e){
                e.printStackTrace();
            }
            urlConn.setDoInput(true); //允许输入流，即允许下载
            // Enabling output is what lets getOutputStream below supply the POST body.
            urlConn.setDoOutput(true); //允许输出流，即允许上传
            urlConn.setUseCaches(false); //不使用缓存
            try{
                urlConn.setRequestMethod("POST");//设置POST方式连接
            }catch(ProtocolException e){
                e.printStackTrace();
            }
            urlConn.setInstanceFollowRedirects(true);
            //设置超时时间
            urlConn.setReadTimeout(httpTimeout);
            urlConn.setConnectTimeout(httpTimeout);
            //获取文件流
            byte[] fileBytes = readFileBinary(httpFilePath);
            int uploadProg = 0;
            int uploadSize = fileBytes.length;
            int overLen = fileBytes.length;
            //分包上传,每包最多8K字节
            int uploadSmallLen = 1024*8;
            //请求头属性,键名中的"_"替换为"-"
            if((requestHeader!=null)&&(!requestHeader.isEmpty())){
                for(Map.Entry<String,Object> headerSet : requestHeader.entrySet()) {
                    String headerName = headerSet.getKey().replace("_", "-");
                    String headerValue = headerSet.getValue().toString();
                    urlConn.setRequestProperty(headerName, headerValue);
                }
            }else{
                urlConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                urlConn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
                urlConn.setRequestProperty("Charset", "UTF-8");
                urlConn.setRequestProperty("Accept","*/*");
            }
            //开始连接并上传数据流
            if(callBackStatus!=null){
                JSONObject connProg = new JSONObject();
                //手机端开启上传并开始连接
                connProg.put("status","connect");
                connProg.put("uploadProg",uploadProg);
                connProg.put("uploadSize",uploadSize);
                //返回上传信息
                callBackStatus.invokeAndKeepAlive(connProg);
            }
            try{
                // A connect failure is only logged here. getOutputStream then throws, and that
                // path reports finish through invokeFailedFinish.
                urlConn.connect();
            }catch(IOException e){
                e.printStackTrace();
            }
            //开始上传数据流
            if(callBackStatus!=null){
                JSONObject connProg = new JSONObject();
                connProg.put("status","start");
                connProg.put("uploadProg",uploadProg);
                connProg.put("uploadSize",uploadSize);
                //返回上传信息
                callBackStatus.invokeAndKeepAlive(connProg);
            }
            OutputStream dos = null;
            try{
                dos = urlConn.getOutputStream();
            }catch(IOException e){
                e.printStackTrace();
                invokeFailedFinish(callBackStatus,"downloadProg","downloadSize");//连接失败,上传结束
                return;
            }
            // Slice arithmetic: for 20,000 bytes, smallLen is 8192, then 8192, then 3616, and
            // uploadProg goes 8192, 16384, 20000 while overLen falls to 0.
            while(overLen>0){
                int smallLen = (overLen>uploadSmallLen)?uploadSmallLen:overLen;
                byte[] bytes = new byte[smallLen];
			    // uploadProg is the offset of the next unsent byte, so each slice copies from
			    // where the previous one ended.
			    System.arraycopy(fileBytes, uploadProg, bytes, 0, smallLen);
                try{
                    dos.write(bytes);
                    dos.flush();
                }catch(IOException e){
                    e.printStackTrace();
                }
                overLen = overLen - smallLen;
                uploadProg = uploadProg+smallLen;
                //返回上传信息
                if(callBackStatus!=null){
                    JSONObject connProg = new JSONObject();
                    //手机端上传进度
                    connProg.put("status","upload");
                    connProg.put("uploadProg",uploadProg);
                    connProg.put("uploadSize",uploadSize);
                    callBackStatus.invokeAndKeepAlive(connProg);
                }
            }
            // Stays 0 if closing the stream or reading the status throws, and the response body is
            // then skipped.
            int responseCode = 0;
            try{
                // The output stream is closed before the status is requested, so the full body has
                // been handed over first.
                dos.close();//关闭文件流
                responseCode = urlConn.getResponseCode();// 获取响应码
            }catch(IOException e){
                e.printStackTrace();
            }
            //响应内容长度
            int viceLen=urlConn.getContentLength();
            int progFile = 0;
            // Only status 200 has its response body read. The bytes are counted for the download
            // progress events.
            if (responseCode == 200) {
                //读取响应内容
                ByteArrayOutputStream urlConnByteArrayBuffer = new ByteArrayOutputStream();
                int readBlockLen = 0;
                int bufferSize = 1024*8;
                byte b[] = new byte[bufferSize];
                try{
                    inputStream = urlConn.getInputStream();
                }catch(IOException e){
                    e.printStackTrace();
                }
                while (true) {
                    try {
                        readBlockLen = inputStream.read(b);
                        if(readBlockLen==-1){
                            try{
                                inputStream.close();
                            }catch(IOException e){
                                e.printStackTrace();
                            }
                            break;
                        }
                    }catch(IOException ee){
                        ee.printStackTrace();
                        // A read error or timeout ends reading the response, and finish still goes
                        // out with the bytes counted so far.
                        break; //读取出错或超时,结束读取响应
                    }
                    urlConnByteArrayBuffer.write(b, 0, readBlockLen);
                    progFile += readBlockLen;
                    if(callBackStatus!=null){
                        JSONObject connProg = new JSONObject();
                        //读取响应进度
                        connProg.put("status","download");
                        connProg.put("downloadProg",progFile);
                        connProg.put("downloadSize",viceLen);
                        callBackStatus.invokeAndKeepAlive(connProg);
                    }
                }
            }
            //上传结束
            if(callBackStatus!=null){
                JSONObject connProg = new JSONObject();
                connProg.put("status","finish");
                connProg.put("downloadProg",progFile);
                connProg.put("downloadSize",viceLen);
                callBackStatus.invokeAndKeepAlive(connProg);
            }
        }
    }
    
    /**
     * Reads the stream to end of file in 1 KB pieces, closes it, and decodes all the collected
     * bytes as UTF-8 in one step. Decoding only at the end keeps a multi-byte character that
     * straddles two reads intact.
     */
    private static String is2String(InputStream inStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        inStream.close();
        byte[] data = outSteam.toByteArray();
        return new String(data, "UTF-8");
    }

    /**
     * Takes len/2 bytes, and the loop condition i+1<len stops before an unpaired final digit.
     * Example: "7B,10" becomes "7B10", then high 7<<4 = 0x70 plus low 0xB gives 0x7B, then 0x10.
     * For "FF", (byte)(15<<4) is -16 and -16+15 = -1, which is the byte 0xFF.
     */
    public static byte[] hexStringToBytes(String hexString) {
        //hexString的长度对2取整，作为bytes的长度
        hexString = hexString.replaceAll(" ","");
        hexString = hexString.replaceAll(",","");
        int len = hexString.length();
        byte[] bytes = new byte[len/2];
        byte high = 0;//字节高四位
        byte low = 0;//字节低四位
        //循环将每个字节由两个十六进制表示的字符转为10进制；并将两个10进制字符组成一个byte；
        for(int i=0;i+1<len;i+=2) {
            //左移四位得到高位
            high = (byte)((Character.digit(hexString.charAt(i),16))<<4);
            low = (byte)Character.digit(hexString.charAt(i+1),16);
            bytes[i/2] = (byte)(high+low);
        }
        return bytes;
    }

    /**
     * @param formForward 0为无排版直接输出连续字符串，1为逗号隔开，2为空格隔开
     * @return 十六进制字符串
     */
    public static String bytesToHexString(byte[] src,int formForward){
        // Each byte is masked to 0..255, so toHexString never produces a sign. Bytes below 16 give
        // one digit and get a leading "0". The separator comes before every byte except the first.
        // Any formForward other than 1 or 2 behaves like 0.
        StringBuilder strBuilder = new StringBuilder();
        int mByte = 0;
        String hv = "";
        for (int i = 0; i < src.length; i++) {
            mByte = src[i] & 0xFF;
            hv = Integer.toHexString(mByte);
            if (hv.length() == 1) {
                if(formForward == 2){
                	if(i==0){
                        strBuilder.append("0");
                    } else {
                        strBuilder.append(" " + "0");
                    }
                } else if(formForward == 1){
                    if(i==0){
                        strBuilder.append("0");
                    }else{
                        strBuilder.append("," + "0");
                    }
            	} else {
                    strBuilder.append('0');
                }
                    // The single digit goes after its "0" pad, so byte 0x0A gives "0a" in all
                    // three formats.
                    strBuilder.append(hv);
                } else {
                    if (formForward == 2) {
                        if(i==0){
                            strBuilder.append(hv);
                        }else{
                            strBuilder.append(" " + hv);
                        }
                    } else if(formForward == 1){
                        if(i==0){
                            strBuilder.append(hv);
                        }else{
                            strBuilder.append("," + hv);
                        }
                	} else {
                        strBuilder.append(hv);
                    }

                }
            }
            return strBuilder.toString();
        }

    /**
    * Decodes a Base64-encoded string (standard or URL-safe alphabet, padding optional).
    *
    * @param base64str The Base64-encoded string.
    * @return A byte array containing the decoded byte data.
    */
    private static byte[] base64BinaryDecode(String base64str){
		// Pads the input with "=" to a multiple of 4 and allocates 3 bytes per group. Example:
		// "QUI" has length 3, so supNum is 1, the text becomes "QUI=", there is 1 group and 3
		// bytes are allocated.
		int base64len = base64str.length();
        int supNum = 0;//需要补齐的"="个数
        if((base64len%4)!=0){
            supNum = 4-base64len%4;
        }
        int encodingnum = base64len/4;
        if(supNum!=0){
            encodingnum += 1;
        }
        int bAsciiLen = encodingnum*3;
        String supStr = "";
        for(int supc=0;supc<supNum;supc++){
            supStr += "=";
        }
        String base64full = base64str + supStr;

		byte[] bAsciiAp = new byte[bAsciiLen];
        int invalidCount = 0;//非Base64字符(含"=")的个数
        int bAsciiCounter = 0;
		for (int i = 0; i < encodingnum; i++) {
            byte[] baCharInt=new byte[4];
            for (int i1 = 0; i1 < 4; i1++) {
                int at_c = base64full.charAt(i*4+i1);
                // Maps characters to 6-bit values: 'A'–'Z' minus 65 gives 0–25, 'a'–'z' minus 71
                // gives 26–51, '0'–'9' plus 4 gives 52–61. '+' and '-' give 62, and '/' and '_'
                // give 63, so both alphabets decode.
                if(at_c>='A'&&at_c<='Z'){
                    at_c -= 65;
                }else if(at_c>='a'&&at_c<='z'){
                    at_c -= 71;
                }else if(at_c>='0'&&at_c<='9'){
                    at_c += 4;
                }else if(at_c=='+'||at_c=='-'){
                    at_c = 62;
                }else if(at_c=='/'||at_c=='_'){
                    at_c = 63;
                }else{
                    // "=" and any other character outside the alphabets count here and contribute
                    // 0 bits. The count later decides how many bytes are cut from the end.
                    invalidCount++;
                    at_c = 0;
                }
                baCharInt[i1] = (byte)at_c;
            }

            // Packs four 6-bit values into three bytes, and the byte casts drop any bits shifted
            // past 8. Example "QUI=": Q=16, U=20, I=8 and '=' is 0. 16<<2|20>>4 = 65 'A',
            // (20&0xF)<<4|8>>2 = 66 'B', and (8<<6|0) truncates to 0.
            bAsciiAp[bAsciiCounter] = (byte)(baCharInt[0]<<2|baCharInt[1]>>4);
            bAsciiAp[bAsciiCounter+1] =(byte)((baCharInt[1]&0x0F)<<4|baCharInt[2]>>2);
            bAsciiAp[bAsciiCounter+2] =(byte)(baCharInt[2]<<6|baCharInt[3]);
			bAsciiCounter += 3;
        }

        //按非Base64字符个数截去末尾多余的字节
        int betweenCount=0;
        // Counts map to bytes dropped: 0 invalid characters drop nothing, 1 drops one byte, 4
        // drops three, and any other count drops two. In the "QUI=" example, one padding character
        // cuts 3 bytes to 2, giving "AB".
        switch(invalidCount){
        case 0:
            betweenCount=0;
            break;
        case 1:
            betweenCount=1;
            break;
        case 4:
            betweenCount=3;
            break;
        default:
            betweenCount=2;
            break;
        }
        int cbff0len = bAsciiLen-betweenCount;
        byte[] cbff0 = new byte[cbff0len];
        int cbi = 0;
        // Copies the kept prefix into an array of exactly the decoded length.
        while(cbi<cbff0len){
            cbff0[cbi] = bAsciiAp[cbi];
            cbi++;
        }
        return cbff0;
	}

    /**
    * Encodes a byte array containing binary data into a Base64-encoded string.
    *
    * @param byteArr The byte[] representing the binary data.
    * @param isRFC4648 true: URL-safe alphabet without "=" padding; false: standard alphabet with padding.
    * @return The Base64-encoded representation.
    */
    private static String base64BinaryEncode(byte[] byteArr,boolean isRFC4648){
        // Output length is 4*ceil(n/3): 3 bytes give 4 characters, while 4 or 5 bytes give 8. An
        // empty array gives "".
        byte[] mapBytes = _mapToByteArray(isRFC4648);
    	int i, countByteArr = byteArr.length;
        int remnant = countByteArr%3;
        int hasDot = 0;
	    int b1, b2, b3;
        int ap_b64ClipLenght = 0;
        if(remnant == 0){
            ap_b64ClipLenght = 4*(countByteArr/3);
        } else {
            ap_b64ClipLenght = 4*(countByteArr/3+1);//后面需要补"="
        }
        byte[] ap_b64 = new byte[ap_b64ClipLenght];
        int i0=0;
	    for( i=0; ap_b64.length>i; i += 4){
            // i0 counts input bytes used so far. More than i0+2 means at least three remain for a
            // full group. The later branches handle a final group of two or one byte.
            if( countByteArr>(i0+2) ){
                b1 = byteArr[i0++] & 0xff;
                b2 = byteArr[i0++] & 0xff;
                b3 = byteArr[i0++] & 0xff;
                ap_b64[i] = mapBytes[Math.abs(b1) >> 2];
                ap_b64[i+1] = mapBytes[((Math.abs(b1) & 0x03) << 4) + (Math.abs(b2) >> 4)];
                ap_b64[i+2] = mapBytes[(Math.abs(b2 & 0x0f) << 2) + (Math.abs(b3) >> 6)];
                ap_b64[i+3] = mapBytes[Math.abs(b3) & 0x3f];
            } else if(countByteArr>(i0+1)){
                b1 = byteArr[i0++] & 0xff;
                b2 = byteArr[i0++] & 0xff;
                // Two-byte example, "AB" = 0x41 0x42: 0x41>>2 = 16 'Q', (1<<4)+(0x42>>4) = 20 'U',
                // (2<<2) = 8 'I', followed by padding.
                ap_b64[i] = mapBytes[Math.abs(b1) >> 2];
                ap_b64[i+1] = mapBytes[((Math.abs(b1) & 0x03) << 4) + (Math.abs(b2) >> 4)];
                ap_b64[i+2] = mapBytes[((Math.abs(b2) & 0x0f) << 2)];
                // 0x3D is "=", the padding character written for a missing input byte.
                ap_b64[i+3] = 0x3d;
            } else if(countByteArr>i0){
                b1 = byteArr[i0++] & 0xff;
                ap_b64[i] = mapBytes[Math.abs(b1) >> 2];
                ap_b64[i+1] = mapBytes[((Math.abs(b1) & 0x03) << 4)];
                ap_b64[i+2] = 0x3d;
                ap_b64[i+3] = 0x3d;
            }
        }
        // hasDot is the number of "=" to remove in URL-safe mode: remainder 1 leaves two, and
        // remainder 2 leaves one. In the example, "QUI=" becomes "QUI", which base64BinaryDecode
        // turns back into "AB".
        if(isRFC4648){
            switch(remnant){
            case 1:
                hasDot = 2;
                break;
            case 2:
                hasDot = 1;
                break;
            default:
                hasDot = 0;
                break;
            }
        } else {
            hasDot = 0;
        }
        String dictString = "";
        if(isRFC4648){
            // Converts only the first length-minus-padding bytes to chars, which removes the
            // trailing "=" without building the longer string first.
            int dictLen = ap_b64ClipLenght-hasDot;
            char[] dict = new char[dictLen];
            for(int mi=0;mi<dictLen;mi++){
                dict[mi]=(char)ap_b64[mi];
            }
            dictString = String.valueOf(dict);
        }else{
            char[] dict = new char[ap_b64ClipLenght];
            for(int mi=0;mi<ap_b64ClipLenght;mi++){
                dict[mi]=(char)ap_b64[mi];
            }
            dictString = String.valueOf(dict);
        }
		return dictString;
	}

    /**
     * Builds a 64-entry table in which a 6-bit value is the index of its character. The two
     * alphabets differ only in entries 62 and 63.
     */
    private static byte[] _mapToByteArray(boolean isRFC4648)
    {
        String mapString = "";
        if(isRFC4648){
            mapString = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        }else{
            mapString = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        }
    	int mapStrLen = mapString.length();
        byte[] stringToArray = new byte[mapStrLen];
        for(int msi=0;msi<mapStrLen;msi++){
            stringToArray[msi] = (byte)mapString.charAt(msi);
        }
        return stringToArray;
    }
}
