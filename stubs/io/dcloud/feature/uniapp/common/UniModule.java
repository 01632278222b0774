// Stand-in for the uni-app runtime's module base class; the runtime sets the instance fields.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public class UniModule {
    public WXSDKInstance mWXSDKInstance;
    public WXSDKInstance mUniSDKInstance;

    /** The runtime hands on the page Activity's result; nothing to do here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The runtime hands on the page Activity's permission result; nothing to do here. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
