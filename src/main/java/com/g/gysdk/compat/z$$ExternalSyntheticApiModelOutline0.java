/*
 * Static forwarding helpers, each of which passes its arguments unchanged to one Android or
 * library call and returns that call's result. They hold no state, so calls may come in any order;
 * callers choose an overload by argument types. The calls cover receiver registration with flags,
 * EXIF reading from a file descriptor, bitmap colour-space and display-cutout settings, fragment
 * permission requests and an edit-text insertion callback.
 */
package com.g.gysdk.compat;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.ExifInterface;
import android.os.Handler;
import android.view.ActionMode;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.permissions.PermissionFragment;

import io.dcloud.common.core.ui.keyboard.DCEditText;

import java.io.FileDescriptor;
import java.io.IOException;

public final /* synthetic */ class z$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void m() {
    }

    /**
     * Returns whatever registerReceiver returns, which may be null when no sticky broadcast
     * matches the filter.
     */
    public static /* synthetic */ Intent m(AppCompatActivity appCompatActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return appCompatActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    /**
     * Adds a permission the sender must hold and a Handler whose thread receives the broadcasts.
     */
    public static /* synthetic */ Intent m(AppCompatActivity appCompatActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String broadcastPermission, Handler scheduler, int flags) {
        return appCompatActivity.registerReceiver(broadcastReceiver, intentFilter, broadcastPermission, scheduler, flags);
    }

    /**
     * An IOException from reading the descriptor goes to the caller unhandled.
     */
    public static /* synthetic */ ExifInterface m(FileDescriptor fileDescriptor) throws IOException {
        return new ExifInterface(fileDescriptor);
    }

    public static /* synthetic */ void m(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static /* synthetic */ void m(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }

    /**
     * The request's result comes back through the fragment's own permission callback, not through
     * this method.
     */
    public static /* synthetic */ void m(PermissionFragment permissionFragment, String[] permissions, int requestCode) {
        permissionFragment.requestPermissions(permissions, requestCode);
    }

    public static /* synthetic */ void m(DCEditText editText, ActionMode.Callback callback) {
        editText.setCustomInsertionActionModeCallback(callback);
    }

    public static /* synthetic */ void m$1() {
    }
}
