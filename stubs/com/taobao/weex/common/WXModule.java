// Stand-in for the uni-app runtime's older module base class.
package com.taobao.weex.common;

import io.dcloud.feature.uniapp.common.UniModule;

public class WXModule extends UniModule {
}
