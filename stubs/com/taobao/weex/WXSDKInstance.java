// Stand-in for the uni-app runtime's page instance: it holds the page's Context.
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
