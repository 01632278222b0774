package com.sylelix.uni.usb.serial;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.taobao.weex.common.WXModule;

public class BaseModule extends WXModule {

    /**
     * 获取上下文
     *
     * @return Context
     */
    protected Context getContext() {
        return mUniSDKInstance.getContext();
    }

    /**
     * 获取当前Activity
     *
     * @return Activity
     */
    protected Activity getActivity() {
        // The cast only works when the instance's context is an Activity; any other context throws
        // ClassCastException.
        return (Activity) getContext();
    }

    /**
     * 检查权限
     *
     * @param permissions
     */
    protected boolean checkPermissions(String[] permissions) {
        // A null or empty list counts as fully granted.
        if (null == permissions || permissions.length == 0) {
            return true;
        }
        boolean isHaveAll = true;
        for (String permission : permissions) {
            // &= checks every permission rather than stopping at the first denial; the result is
            // true only if all are granted.
            isHaveAll &= ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
        }
        return isHaveAll;
    }

    /**
     * 申请权限回调 - 重写
     *
     * @param isAllSuccess
     */
    public void afterRequestPermission(int requestCode, String[] permissions, int[] grantResults, boolean isAllSuccess) {
    }

    /**
     * 权限回调
     *
     * @param requestCode  请求码
     * @param permissions  申请的权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the request was cancelled, which is not success.
        boolean isHaveAll = grantResults.length > 0;
        for (int gra : grantResults) {
            isHaveAll &= gra == PackageManager.PERMISSION_GRANTED;
        }
        afterRequestPermission(requestCode, permissions, grantResults, isHaveAll);
    }
}
