/*
 * Checks BaseModule's permission handling on Robolectric. An anonymous subclass records the
 * isAllSuccess that onRequestPermissionsResult passes to afterRequestPermission. checkPermissions
 * is tested against permissions granted on the shadow application. The two methods treat an empty
 * list differently: checking an empty list or null gives true, while an empty request result gives
 * false.
 */
package com.sylelix.uni.usb.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseModuleTest {
    private final List<Boolean> results = new ArrayList<>();
    private Activity activity;
    private BaseModule module;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Asserting the request code here shows that onRequestPermissionsResult passes the code
        // through unchanged.
        module = new BaseModule() {
            @Override
            public void afterRequestPermission(int requestCode, String[] permissions, int[] grantResults, boolean isAllSuccess) {
                assertEquals(7, requestCode);
                results.add(isAllSuccess);
            }
        };
        module.mUniSDKInstance = new WXSDKInstance(activity);
    }

    @Test
    public void checkPermissionsNeedsEveryPermission() {
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With only one of the two permissions granted the check fails; each listed permission
        // must be granted.
        assertFalse(module.checkPermissions(both));
        assertTrue(module.checkPermissions(new String[] {Manifest.permission.CAMERA}));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(module.checkPermissions(both));
        // Null and an empty array both count as all granted.
        assertTrue(module.checkPermissions(null));
        assertTrue(module.checkPermissions(new String[0]));
    }

    @Test
    public void requestResultIsSuccessOnlyWhenEveryPermissionIsGranted() {
        String[] two = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        int granted = PackageManager.PERMISSION_GRANTED;
        // Results in order: both granted gives true, one denied gives false, and an empty result
        // gives false.
        module.onRequestPermissionsResult(7, two, new int[] {granted, granted});
        module.onRequestPermissionsResult(7, two, new int[] {granted, PackageManager.PERMISSION_DENIED});
        module.onRequestPermissionsResult(7, new String[0], new int[0]);
        assertArrayEquals(new Boolean[] {true, false, false}, results.toArray());
    }
}
