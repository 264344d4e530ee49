/* Stand-in for the Weex host, which no registry here serves: only what RichAlertWXModule and RichAlert call. */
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
